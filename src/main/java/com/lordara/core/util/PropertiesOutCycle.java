package com.lordara.core.util;

/**
 * PropertiesManager 가 설정 파일을 확인할 때마다 부르는 알림 (두 단계).
 */
public interface PropertiesOutCycle
{
	void confirmFirst();

	void confirmSecond();
}
