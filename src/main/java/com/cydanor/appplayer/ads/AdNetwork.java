package com.cydanor.appplayer.ads;

/**
 * @Enumerado referente aos tipos possíveis de rede para as anúncios
 * 
 */
public enum AdNetwork {

	/**
	 * Each constant carries its own name as code, so the code matches name().
	 */
	ADMOB("ADMOB"), FACEBOOK("FACEBOOK"), STARTAPP("STARTAPP"), APPNEXT("APPNEXT"), DUMMY("DUMMY");

	private final String code;

	AdNetwork(String code) {
		this.code = code;
	}

}
