/*
 * Builds certificate and CRL extension objects from configuration properties. When the class
 * loads, a static initializer reads two resource property files that map each OID to an extension
 * class. Each constructor then takes the configuration and, for every mapped OID, looks up a value
 * under a prefix plus the extension's name. It creates the extension, splits off a leading
 * "critical" marker and hands the rest to the extension's loadExtension method. The results are
 * kept per instance, and the setExtensions overloads add them to an Extensions list, a CRL or a
 * certificate.
 */
package com.lordara.x509;

import com.lordara.asn1.OIDDictionary;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.x509.extensions.MultiValueExtension;
import com.lordara.x509.extensions.SettableExtension;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Builds certificate and CRL extensions from configuration properties,
 * using the extension classes listed in the supported-extension resources.
 */
public class ExtensionFactory {

	/**
	 * Map supported extension class in the factory. 
	 * Map will be set from config. file by static method. 
	 * Map(:HashTable) key is OID.
	 */
	private static Hashtable certificateExtensionClasses = new Hashtable();
	/**
	 * Same OID-to-class mapping as the certificate map, but holds the extensions allowed on CRLs.
	 */
	private static Hashtable crlExtensionClasses = new Hashtable();
   
    /**
     * Any exception leaves the maps empty or partly filled. If the certificate resource fails, the
     * CRL resource is never read, and every factory then builds no extensions of that kind.
     */
    static
    {
        // failures while loading the class maps are ignored
        try
        {
            loadClassMap(
                "exts.cert.supported", 
                certificateExtensionClasses);
    
            loadClassMap(
                "exts.crl.supported", 
                crlExtensionClasses);
        }
        catch (Exception e) { }            
    }

    /*
     * cached class used to look up the resources
     */
    static Class ownClass;
 
    /**
     * Loads the supported extension classes listed in the named resource
     * into the given mapping.
     *
     * @throws IOException if the resource can't be read
     */
    private static void loadClassMap(
            String resourceName, 
            Hashtable classMap)
        throws IOException
    {
        InputStream         in = null;
        Properties          properties;
        
        try
        {
            // ownClass has no initializer, so the value set here during the static block is not
            // reset by its later declaration.
            if (ownClass == null)
            {
                try
                {
                    ownClass = Class.forName(
                        "com.lordara.x509.ExtensionFactory");
                }
                catch (ClassNotFoundException cnfe)
                {
                    NoClassDefFoundError ncdfe = new NoClassDefFoundError();
                    ncdfe.initCause(cnfe);
                    throw ncdfe;
                }
            }
            in = ownClass.getResourceAsStream("/com/lordara/x509/" + resourceName);
            properties = new Properties();
            // If the resource is absent, in is null and load throws. The static initializer
            // swallows that exception.
            properties.load(in);
        }
        finally
        {
            if(in != null)
            {
                try
                {
                    in.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // When the file has no classBase entry, class names are resolved against the default
        // extensions package.
        String classBase = 
            properties.getProperty("classBase", 
                "com.lordara.x509.extensions");
        Enumeration keys = properties.propertyNames();
        String key;
        String className;
        String qualClassName;
        while(keys.hasMoreElements())
        {
            // Every key other than classBase is taken as an OID, and its value as a simple class
            // name.
            key = (String)keys.nextElement();
            // the base package entry is not an extension
            if(key.equals("classBase"))
            {
                continue;
            }
            className = properties.getProperty(key);
            if(className != null)
            {
                // For example, classBase "com.lordara.x509.extensions" and value "Foo" give
                // "com.lordara.x509.extensions.Foo".
                qualClassName = classBase + "." + className;
                Class candidate = null;
                try {
                    candidate = Class.forName(qualClassName);
                } catch (ClassNotFoundException e1) {
                }
                if(candidate == null)
                {
                    try
                    {
                        candidate = Class.forName(qualClassName);
                    }
                    catch (Exception e)
                    {
                    }
                }
                // Class names that cannot be resolved are left out of the map, so their OIDs are
                // never built.
                if(candidate != null)
                {
                    classMap.put(key,candidate);
                }
            }
        }
        
        
    }
 
    /**
     * extension configuration properties
     */
    private Properties certExtensionProperties;

    /**
     * certificate passed to the extensions when loading, and the
     * extensions built from the configuration
     */
    private X509Certificate certificate;
    /**
     * Both lists are filled once, by the constructor, and then only read by the setExtensions
     * methods.
     */
    private Extensions certificateExtensions = new Extensions();
    private Extensions crlExtensions = new Extensions();

    /**
     * Constructor for loading from a file.
     *
     * @param fileName the name and path of the properties file to load
     */
    public ExtensionFactory(
            String fileName, 
            X509Certificate certificate) 
        throws IOException
    {

        certExtensionProperties = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
            certExtensionProperties.load(fis);
        }finally {
            if (fis != null) {
                try {
                    fis.close();
                }catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
        }
        // The certificate must be stored before loadExtensions runs, because each extension's
        // loadExtension receives it.
        this.certificate = certificate;

        this.loadExtensions("certificate.extension.", 
                ExtensionFactory.certificateExtensionClasses,
                this.certificateExtensions);

        this.loadExtensions("crl.extension.", 
                ExtensionFactory.crlExtensionClasses, 
                this.crlExtensions);
    }

    /**
     * Constructor for loading from a properties object.
     *
     * @param certificateProperties the previously loaded properties object
     */
    public ExtensionFactory(
            Properties certificateProperties, 
            X509Certificate certificate) 
    {
        this.certExtensionProperties = certificateProperties;
        // Stores the properties object as given, without copying it.
        this.certificate = certificate;
        this.loadExtensions("certificate.extension.", 
            ExtensionFactory.certificateExtensionClasses,
            this.certificateExtensions);
        this.loadExtensions("crl.extension.", 
            ExtensionFactory.crlExtensionClasses, 
            this.crlExtensions);
    }

    /**
     * Creates and loads each extension of the class map that is configured
     * under the given prefix, adding it to the given extensions.
     */
    private void loadExtensions(
            String extensionNamePrefix, 
            Hashtable classMap, 
            Extensions extensions) 
    {
    String extensionName = null;
    Extension extension = null;
    Class extensionClass = null;
    String oid = null;
    boolean isCritical;

    // Only OIDs present in the class map are considered. Configuration entries for any other
    // extension are ignored.
    Enumeration keys = classMap.keys();
        while(keys.hasMoreElements())
        {
            oid = (String)keys.nextElement();

            // The property key uses the dictionary name when one exists and the raw OID otherwise.
            // For example, the key is "certificate.extension." followed by that name.
            extensionName = 
            OIDDictionary.getNamebyOID(oid);
        if (extensionName == null)
            {
            extensionName = oid;
        }

            String value = 
            certExtensionProperties.getProperty(extensionNamePrefix + extensionName );
            
            // skip extensions that are not configured
            if (value == null || value.length() <= 0) {
                continue;
            }

            extensionClass = (Class)classMap.get(oid);

            try {
            // The class needs an accessible no-argument constructor. If instantiation fails, that
            // OID is skipped without notice.
            extension = (Extension)extensionClass.newInstance();
            }catch (Exception ex) {
                continue;
            }

            String valueString = value.trim();
            if(valueString.startsWith("critical:"))
            {
                valueString = valueString.substring("critical:".length()).trim();
                isCritical = true;
            }
            else if(valueString.startsWith("critical"))
            {
                try {
                    valueString = valueString.substring("critical".length());
                }
                catch(Exception e) {
                    valueString = null;
                }
                isCritical = true;
            }
            else
            {
                isCritical = false;
            }

            // multi-value extensions read further properties under
            // the extension's own prefix
            if(extension instanceof MultiValueExtension)
            {
                // A multi-value extension gets the prefix ending in a dot, such as
                // "certificate.extension.name.", so it can read its own sub-properties.
                // extensionName is set again for the next OID.
                extensionName = extensionNamePrefix + extensionName + '.';

                // A false result from loadExtension means the value was rejected, so the extension
                // is not added.
                if(! ((MultiValueExtension)extension).loadExtension(
                         isCritical, 
                         valueString, 
                         certificate,
                         extensionName,
                         certExtensionProperties))
                {
                    continue;
                }
            }
            else if(extension instanceof SettableExtension)
            {

                if(! ((SettableExtension)extension).loadExtension(
                         isCritical, valueString, certificate))
                {
                    continue;
                }
            }
            else
            {
                // An extension that implements neither loading interface cannot take a configured
                // value, so it is dropped.
                continue;
            }

            extensions.add(extension);
        }
    }

    /**
     * Adds the certificate extensions only, never the CRL ones, to the given list.
     */
    public void setExtensions(Extensions extensions)
    {
        Enumeration list = this.certificateExtensions.elements();
        while(list.hasMoreElements())
        {
            extensions.add((Extension)list.nextElement());
        }
    }

    public void setExtensions(X509CRL crl)
    {
        // Only an X509CRLImpl can take extensions here. Any other X509CRL is left unchanged
        // without an error.
        if(crl instanceof X509CRLImpl)
        {
            X509CRLImpl impl = (X509CRLImpl)crl;
            Enumeration list = this.crlExtensions.elements();
            while(list.hasMoreElements())
            {
                impl.addExtension((Extension)list.nextElement());
            }
        }
    }

    public void setExtensions(X509Certificate certificate)
    {
        // The parameter hides the certificate field. Only an X509CertImpl receives the extensions,
        // and any other certificate is left unchanged.
        if(certificate instanceof X509CertImpl)
        {
            X509CertImpl impl = (X509CertImpl)certificate;
            Enumeration list = this.certificateExtensions.elements();
            while(list.hasMoreElements())
            {
                impl.addExtension((Extension)list.nextElement());
            }
        }
    }
}
