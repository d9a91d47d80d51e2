package net.melvivio.d3o.scan;

public class ZeroPadding implements ByteTransform {

	private String marker = BundleKeys.decode("");
	public String getMarker() {
		return this.marker;
	}

	/* 
	 * PAD : 블록 크기의 배수가 아닌 데이터 영역에 padding 추가 
	 * PAD가 추가되는 영역은 00이며, 데이터의 가장 마지막 Byte에 PAD size를 기재 
	 */ 
	@Override
	public byte[] encode(byte[] target, int intAlgr) {

		int nMod = target.length % intAlgr;
		if(nMod!=0) {
			int nPadSize = intAlgr - nMod;
			
			byte[] tmp = new byte[target.length + nPadSize];
			System.arraycopy(target, 0, tmp, 0, target.length);
			for(int i=0; i<nPadSize; i++) {
				tmp[target.length+i] = 0;
			}
			
			tmp[tmp.length-1] = (byte)nPadSize;

			target = tmp;
		}
		
		return target;
	}

	@Override
	public byte[] decode(byte[] target, int intAlgr) {
		int nPadSize = target[target.length-1] & 0xFF; // 마지막의 패딩넘버를 가져온다.	
		
		boolean bIsPadded = true;
		
		if(nPadSize < intAlgr) {
			// 패딩 영역의 0 바이트를 훑는다 (모두 0일 때만 패딩으로 본다)
			int padCount=2;
			for(; padCount<nPadSize+1 && target[target.length-padCount]==0; padCount++) { }
			bIsPadded = padCount > nPadSize;
		} else {
			bIsPadded = false;
		}
		
		if(bIsPadded) {
			
			byte[] tmp = new byte[target.length - nPadSize];
			System.arraycopy(target, 0, tmp, 0, tmp.length);

			target = tmp;
		}
		
		return target;
	}
}
