package com.lordara.inisafesign;

/**
 * INISAFESign 을 쓰는 관리 클래스의 상위 클래스.
 */
public abstract class SignTopManager
{
	protected INISAFESign inisafesign;

	public abstract void setConfig();
}
