package com.lordara.license.crypto.asn1;

import java.util.Hashtable;

/**
 * ASN1 형태 별 구현 클래스 목록을 관리하는 클래스
 *
 */
final class ASN1ClassRegistry {
    private static Hashtable assoc = new Hashtable();
    private static Hashtable nameAssoc = new Hashtable();

    public ASN1ClassRegistry() {
    }

    private static Object instantiate(Class clazz) throws IllegalAccessException {
        try {
            return clazz.newInstance();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * ASN1 형식을 해석하는 클래스를 등록한다.
     *
     * @param baseclass 해석의 기반이 되는 ASN1 클래스
     * @param an1 등록하는 ASN1Type
     * @param impl 실제로 해석할 클래스 구현체
     */
    public static void register (Class baseclass, ASN1Type an1, Class impl) {
        Hashtable h = (Hashtable) assoc.get(baseclass);
        if (h == null) {
            h = new Hashtable();
            assoc.put(baseclass, h);
        }
        h.put(an1, impl);
    }

    /**
     * ASN1 구현 클래스를 생성한다.
     *
     * @param baseclass 구현 클래스가 등록된 기반 클래스
     * @param an1 생성할 ASN1 형식
     * @param ctx 사용되지 않는다
     */
    public final Object create(Class baseclass, ASN1Type an1, boolean ctx)
                         throws InstantiationException {
        Hashtable h = (Hashtable) assoc.get(baseclass);
        if (h == null) {
            throw new InstantiationException(baseclass.getName() + ".");
        }
        Class clazz = (Class) h.get(an1);
        if (clazz == null) {
            throw new InstantiationException(an1 + "에 대한 구현을 알 수 없습니다.");
        }
        try {
            return instantiate(clazz);
        } catch (IllegalAccessException ex) {
            throw new InstantiationException("클래스 "+clazz
                    + "를 사용하여 "+an1+"의 인스턴스를 생성중 오류 발생 : "+ex.getMessage());
        }
    }
}
