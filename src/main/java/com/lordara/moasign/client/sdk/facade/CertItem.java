/*
 * Wraps a CertInfo so it can travel in an Android Parcel, for example from
 * getRevokedCertWithPolicy. writeToParcel and the Parcel constructor form a pair that must agree
 * on field order, and CREATOR is the creator Android uses to rebuild instances.
 */
package com.lordara.moasign.client.sdk.facade;

import android.os.Parcel;
import android.os.Parcelable;

import com.lordara.xsafe.cert.CertInfo;

/**
 * CertInfo 의 Parcelable 구현.
 */
public class CertItem extends CertInfo implements Parcelable {

    public static final Creator CREATOR = new CertItemCreator();

    /**
     * Reads back in the same order writeToParcel writes; reordering only one side puts values into
     * the wrong fields.
     */
    public CertItem(Parcel in) {
        int index = in.readInt();
        this.index = index;
        String path = in.readString();
        this.path = path;
        String certPath = in.readString();
        this.certPath = certPath;
        String privKeyPath = in.readString();
        this.privKeyPath = privKeyPath;
        String user = in.readString();
        this.user = user;
        String issuer = in.readString();
        this.issuer = issuer;
        String type = in.readString();
        this.type = type;
        String expire = in.readString();
        this.expire = expire;
        String expireDate = in.readString();
        this.expireDate = expireDate;
    }

    /**
     * The superclass takes its arguments in a different order from the parcel layout.
     */
    public CertItem(CertInfo cert) {
        super(cert.index, cert.user, cert.issuer, cert.type, cert.expire, cert.path, cert.certPath, cert.privKeyPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeInt(index);
        out.writeString(path);
        out.writeString(certPath);
        out.writeString(privKeyPath);
        out.writeString(user);
        out.writeString(issuer);
        out.writeString(type);
        out.writeString(expire);
        out.writeString(expireDate);
    }

}
