/*
 * Builds a SET node by converting each ASN1Structure, taken from a Vector or an array, with toASN1
 * and adding the result as a component of the inherited Constructed container; toString appends
 * the component count.
 */
package com.lordara.license.crypto.asn1;

import java.util.Enumeration;
import java.util.Vector;

/**
 * SET 타입 클래스
 *
 */
public class SET extends Constructed {

    public SET() {
        type = ASN1Type.Set;
        constructed = true;
    }
    public SET(Vector als) {
        this();
        ASN1Structure[] a = new ASN1Structure[als.size()];
        int i=0;
        for (Enumeration en = als.elements(); en.hasMoreElements(); i++) {
            a[i] = (ASN1Structure)en.nextElement();
        }
        for (i=0 ; i<a.length; i++) {
            super.addComponent(a[i].toASN1());
        }
    }

    public SET(ASN1Structure[] ass) {
        this();

        // A null array leaves an empty SET, and an empty array adds nothing because the loop never
        // runs.
        if (ass == null) {
            return;
        }

        for (int i = 0; i < ass.length; i++) {
            super.addComponent(ass[i].toASN1());
        }
    }

    /**
     * ASN1 데이터에 대한 정보를 String 형태로 만들어서 반환한다.
     * @return ASN1 데이터에 대한 정보를 담고있는 String
     */
    public String toString() {
        return super.toString() + componentCount + " 개의 구성요소";
    }
}
