package com.lordara.cpv.manager;

import java.util.List;

/**
 * 신뢰 앵커 파라미터.
 */
public interface TrustManagerParameters
{
	List getTrustCertList();
}
