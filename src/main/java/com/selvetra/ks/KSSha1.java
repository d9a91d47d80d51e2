package com.selvetra.ks;

/**
 * SHA-1. 작업은 com.priretec.ks.KSSha1에 맡긴다.
 */
public class KSSha1 extends com.priretec.ks.KSSha1 {
}
