/*
 * Builds the picture upload as a POST. The chosen file goes in a part named pic, and reMethod PUT
 * is carried in the request JSON. Attaching a file makes createRequest build a multipart body.
 */
package com.baidu.components.uploadpic.api;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

public class PictureUploadRequest extends ApiRequest{
	private String fullUrl = "";
	/**
	 * 上传图片
	 */
    public PictureUploadRequest() {
         super("", UrlPaths.picturePaths[0]);
         fullUrl= baseUrl+UrlPaths.picturePaths[1];
         usePost();
         setCacheMinutes(0) ;
         // Adds reMethod=PUT to the request JSON only; the HTTP method stays POST.
         usePut();
         setUrl(fullUrl);
     }

    public void setPicturePath(String path) {
    	File uploadFile = new File(path);
		FileBody fileBody = new FileBody(uploadFile);
    	// Attaching the body also forces POST in ApiRequest.
    	addFileBody("pic", fileBody) ;
    }
    
    public void setUserId(String id){
    	putUrlParam("id", id) ;
    }
    
    @Override
    public boolean isUpload() {
    	return true;
    }
}
