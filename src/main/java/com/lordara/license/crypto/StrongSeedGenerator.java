package com.lordara.license.crypto;

/**
 * 난수 시드 생성: 스레드 일정의 흔들림 (짧은 시간 동안 센 횟수) 과 나노초 시각을 섞는다.
 */
public class StrongSeedGenerator
{
	public static int genSeed()
	{
		long end = System.nanoTime() + 200000L;
		int count = 0;
		while (System.nanoTime() < end)
			count++;
		return (int) (count ^ System.nanoTime() ^ (System.nanoTime() >>> 17));
	}
}
