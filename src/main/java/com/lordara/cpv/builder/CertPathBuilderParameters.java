package com.lordara.cpv.builder;

/**
 * 경로 구성기 파라미터 (표시용 인터페이스).
 */
public interface CertPathBuilderParameters
{
}
