/*
 * Holds salt, iteration count, object name and key factor identifiers as an algorithm-parameters
 * implementation, filled either from a PEOBEParameterSpec or from ASN.1 bytes. Encoding and
 * decoding are handed to PEOBEParameterData, and getParameterSpec returns the four fields as a new
 * PEOBEParameterSpec. Only one format exists, so the format arguments are ignored. The fields are
 * set by the constructor or an init method and read by getParameterSpec, getEncodedParams and
 * describe.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.asn1.ASN1Exception;
import com.lordara.cryptox.AlgorithmParametersSpi;
import com.lordara.cryptox.spec.PEOBEParameterSpec;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.AutoJCE;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class PEOBEParameters extends AlgorithmParametersSpi {
    byte[] salt;
    int iterationCount;
    String objectName;
    String[] keyFactorIDs;

    public PEOBEParameters() {
    }

    public PEOBEParameters(byte[] salt, int ic, String objName, String[] objIDs) {
        this.salt = salt;
        iterationCount = ic;
        objectName = objName;
        keyFactorIDs = objIDs;
    }

    /**
     * Spec class cached on the first getParameterSpec call and shared by all instances; it is not
     * synchronized, so concurrent first calls may each load and store it.
     */
    static Class paramSpecClass;

    @Override
    protected AlgorithmParameterSpec getParameterSpec(Class paramSpecCl)
                            throws InvalidParameterSpecException {
        Class cl;
        if ((cl = paramSpecClass) == null) {
            try {
                cl = Class.forName("com.lordara.cryptox.spec.PEOBEParameterSpec");
            } catch (ClassNotFoundException e) {
                NoClassDefFoundError error = new NoClassDefFoundError();
                error.initCause(e);
                throw error;
            }
            paramSpecClass = cl;
        }

        // isAssignableFrom accepts PEOBEParameterSpec itself or any subclass of it as the
        // requested class; the result is a new PEOBEParameterSpec built from the current fields,
        // not an instance of the requested subclass.
        if (cl.isAssignableFrom(paramSpecCl)) return new PEOBEParameterSpec(salt, iterationCount, objectName, keyFactorIDs);
        else throw new InvalidParameterSpecException("Not a PEOBEParameterSpec assignable spec");
    }

    @Override
    protected void initFromSpec(AlgorithmParameterSpec spec) throws InvalidParameterSpecException {
        try {
            // The type check applies to the object returned by AutoJCE.toJCEX, not to the
            // argument; any failure, including that check, is printed and rethrown as
            // InvalidParameterSpecException carrying the original exception's text.
            spec = (AlgorithmParameterSpec)AutoJCE.toJCEX(spec);
            if(!(spec instanceof PEOBEParameterSpec))
                throw new InvalidParameterSpecException("Not a PEOBEParameterSpec");

            salt = ((PEOBEParameterSpec)spec).getSalt();
            iterationCount = ((PEOBEParameterSpec)spec).getIterationCount();
            objectName = ((PEOBEParameterSpec)spec).getObjectName();
            keyFactorIDs = ((PEOBEParameterSpec)spec).getKeyFactorIDs();
        } catch(Exception e) {
            e.printStackTrace();
            throw new InvalidParameterSpecException(e.toString());
        }
    }

    @Override
    protected void initFromEncoded(byte[] enc) throws IOException {
        try {
            // A parse failure arrives as ASN1Exception from the PEOBEParameterData constructor and
            // becomes IOException; the fields are assigned only after a successful parse, so a
            // failed call leaves them unchanged.
            PEOBEParameterData parameterData = new PEOBEParameterData(enc);
            salt = parameterData.getSalt();
            iterationCount = parameterData.getIterationCount();
            objectName = parameterData.getObjectName();
            keyFactorIDs = parameterData.getKeyFactorID();
        } catch(ASN1Exception e) {
            e.printStackTrace();
            throw new IOException(e.toString());
        }
    }

    @Override
    protected void initFromEncoded(byte[] enc, String format) throws IOException {
        initFromEncoded(enc);
    }

    @Override
     protected byte[] getEncodedParams() throws IOException {
        try {
            PEOBEParameterData parameterData = new PEOBEParameterData(salt, iterationCount,
                                                            objectName, keyFactorIDs);
            return parameterData.getEncoded();
        } catch(ASN1Exception e) {
            throw new IOException(e.toString());
        }
    }

    @Override
    protected byte[] getEncodedParams(String format) throws IOException {
        return getEncodedParams();
    }

    @Override
    protected String describe() {
        StringBuffer result = new StringBuffer();
        result.append("salt: [");
        result.append(Hex.dumpHex(salt));
        result.append("]\n");
        result.append("iterationCount: [");
        result.append(iterationCount);
        result.append("]\n");
        result.append("objectName: [");
        result.append(objectName);
        result.append("]\n");
        result.append("keyFactorIDs: ");
        result.append("[\n");
        // Each key factor identifier goes on its own line after " >> "; keyFactorIDs must be
        // non-null here.
        for(int i=0;i<keyFactorIDs.length;i++) {
            result.append(" >> ");
            result.append(keyFactorIDs[i]);
            result.append("\n");
        }
         result.append("keyFactorIDs: ");
         result.append("]\n");
        return result.toString();
    }

}
