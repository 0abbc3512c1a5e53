/*
 * Builds a statistics request against the analysis path. Each setter adds one encoded URL
 * parameter, so the request stays a GET unless the caller switches the method. The public
 * constants are plain string values that callers can pass in. The constructor sets a default
 * clientVersion of 1.0.0.0.
 */
package com.baidu.components.uploadpic.api;

public class MapStatRequest extends ApiRequest {
	private String requestUrl = "";
	public static final String MAP_TAKE_PHOTO_PV = "mapTakePhotoPV";
	public static final String MAP_CLICK_ALBUM_BUTTON = "mapClickAlbumButton";
	public static final String MAP_CLICK_POI_BUTTON = "mapClickPoiButton";
	public static final String MAP_FILL_INFO_PV = "mapFillInfoPV";
	public static final String MAP_CLICK_UPLOAD_BUTTON = "mapClickUploadButton";
	public static final String MAP_UPLOAD_SUCCESS_PV = "mapUploadSuccessPV";
	public static final String MAP_CLICK_DOWNLOAD_SHENBIAN = "mapClickDownloadShenbian";
	public static final String MAP_CLICK_OPEN_SHENBIAN = "mapClickOpenShenbian";
	public static final String MAP_UPLOAD_PICTURE = "mapUploadPicture";
	public static final String MAP_UPLOAD_FAILED = "mapUploadFailed";

	/**
	 * 统计类 controller
	 */
	public MapStatRequest() {
		super("", UrlPaths.analysisPaths[0]);
		requestUrl = baseUrl + UrlPaths.analysisPaths[1];
		setUrl(requestUrl);
		setDefaultClientVersion();
	}

	public void setUid(String Uid) {
		putUrlParam("uid", Uid);
	}

	public void setPicId(String picId) {
		putUrlParam("picId", picId);
	}

	public void setErrorNo(String errorNo) {
		putUrlParam("errorNo", errorNo);
	}

	public void setClientVersion(String clientVersion) {
		// Uses the same key as the default set in the constructor, so calling this replaces
		// 1.0.0.0.
		putUrlParam("clientVersion", clientVersion);
	}

	public void setStatLogType(String statLogType) {
		putUrlParam("statLogType", statLogType);
	}

	public void setClassId(String classId) {
		putUrlParam("classId", classId);
	}

	public void setGradeId(String gradeId) {
		putUrlParam("gradeId", gradeId);
	}

	public void setResourcesName(String resourcesName) {
		putUrlParam("resourcesName", resourcesName);
	}

	private void setDefaultClientVersion(){
		// Separate from ApiRequest's 3.0.0 helpers; this class uses its own version string.
		putUrlParam("clientVersion","1.0.0.0");
	}
}
