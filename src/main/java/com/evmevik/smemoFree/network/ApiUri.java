package com.evmevik.smemoFree.network;

public enum ApiUri {

	API_URI(""),
	CONFIRM_NUMBER_SET("/apis/user/confirm_number/set"), //확인번호 설정
	CONFIRM_NUMBER_GET("/apis/user/confirm_number/get"), //확인번호 확인
	EASY_MEMBER_REGISTER("/apis/user/easy_register"), //간편 회원가입 추가
	
	// 회원 관리
	CONFIRM_CTN_AUTHCODE("/apis/auth/mobile_check"), //전화번호 인증 확인 
	EMAIL_CHANGE("/apis/user/info_modify/email"), //변경된 이메일로 변경
	EMAIL_RESEND("/apis/auth/email_reauth"), //이메일 재인증
	REQUEST_CTN_AUTH("/apis/auth/mobile"), //전화번호 인증
	CHANGE_PHONENO("/apis/user/info_modify/mobile"), //전화번호 변경
	CHANGE_PASSWORD("/apis/user/info_modify/password"), //비밀번호 변경
	CHANGE_NICKNAME("/apis/user/info_modify/nickname"), //닉네임 변경
	REMOVE_ACCOUNT("/apis/user/leave"), //회원탈퇴
	LOGIN("/apis/user/login"),  //로그인 
	LOGIN_AUTH("/apis/user/login_auth"), //로그인 인증
	LOGIN_ENTER("/apis/user/login_enter"), //로그인 계속유지
	LOGOUT("/apis/user/logout"), //로그아웃
	
	IP_CHECK("/apis/user/ipCheck"), //  ip 유효성 체크
	MEMBER_REGISTER("/apis/user/password_valid"), //회원가입 - 비밀번호 유효성 
	MODIFY_MOBILE("/apis/user/modify_mobile"), //회원정보 - 변경된 전화번호로 변경
	FIND_CONFIRM_NUMBER("/apis/user/find_confirm_number"), //확인번호 찾기
	FIND_PASSWORD("/apis/user/find_password"), //비밀번호 찾기
	USER_INFO("/apis/user/info"),
	CURRENT_VERSION("/apis/support/current_version"),
	PAYMENT_CHECK("/apis/support/payment_check"),
	REQUEST_FORTUNE_RESULT("/apis/support/fortune"),
	SET_TIMEMEMO("/apis/memo/time_setting"),
	//SYNC
	SYNC_CHECK("/smemo/sync/sync_check",1),
	SYNC_CHECK_V2("/smemo/sync/sync_check_v2",1),
	LOCK("/smemo/sync/lock",1),
	SEND_LIST("/smemo/sync/send_list",1),
	UPLOAD_FOLDER("/smemo/sync/upload/folder",1),
	UPLOAD_MEMO("/smemo/sync/upload/memo",1),
	POST_UPLOAD_MEMO("/smemo/sync_post/upload/memo",1),
	POST_UPLOAD_HISTORY("/smemo/sync_post/upload/history",1),
	
	UPLOAD_MEMO_META("/smemo/sync/upload/meta",1),
	HISTORY("/smemo/sync/upload/history",1),
	DOWNLOAD_FOLDER("/smemo/sync/download/folder",1),
	DOWNLOAD_MEMO("/smemo/sync/download/memo",1),
	DOWNLOAD_MEMO_META("/smemo/sync/download/meta",1),
	DELETE_MEMO("/smemo/sync/delete/memo",1),
	DELETE_FOLDER("/smemo/sync/delete/folder",1),
	SERVER_TIME("/smemo/sync/server_time",1),
	NOTICE_SETUP("/apis/user/notice_setup"),
	GET_NOTICE_SETUP("/apis/user/getNotice_setup"),
	USER_MARKETING_SETUP("/apis/user/marketing_setup"),
	
	//for AD SUPPORT
	MEMO_ADMEMO("/apis/memo/admemo"),
	MEMO_EVENT("/apis/memo/event"),
	MEMO_POPUP("/apis/memo/popup"),
	MEMO_POPUP_INFO("/apis/memo/popup_info"),
	MEMO_AD_LOG("/apis/memo/adlog"),
	
	UPDATE_SCHEDULE_LIST("/smemo/sync/updated_schedule_list",1),
	UPDATE_SCHEDULE_V2("/smemo/sync/update_schedule_v2",1),
	
	// 410에서 서비스 확인
	CHECK_SERVICE("/smemo/smemocheck_410",1),
	UPDATE_PUSH_TOKEN("/apis/user/push_update");

	
	String path;
	// 0이면 https, 그 외에는 http
	int useHttp;

	private ApiUri(String uri) {
		this.path = uri;
		this.useHttp = 0;
	}
	
	private ApiUri(String uri,int useHttp) {
		this.path = uri;
		this.useHttp = useHttp;
	}

	public String toUri() {
		StringBuilder builder = new StringBuilder();
		if (useHttp ==0){
			builder.append("https://www.service.example");
		}else{
			builder.append("http://www.service.example");
		}
		builder.append(path);
		
		return toServer(builder.toString());
	}

	/**
	 * The system property smemo.server (e.g. "http://127.0.0.1:8080"), when set, replaces the
	 * scheme, host and port of url and keeps its path; unset, url is returned unchanged.
	 */
	public static String toServer(String url) {
		String server = System.getProperty("smemo.server");
		if (server == null || server.isEmpty())
			return url;
		int pathStart = url.indexOf('/', url.indexOf("//") + 2);
		return server + (pathStart < 0 ? "" : url.substring(pathStart));
	}
}
