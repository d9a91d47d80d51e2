package com.lordara.cpv.manager;

/**
 * 인증서 상태 확인기 파라미터 (표시용 인터페이스).
 */
public interface CertStatusManagerParameters
{
}
