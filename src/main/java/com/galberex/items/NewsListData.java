/*
 * Plain holder of six independent strings, each written by its Set method and read back unchanged
 * by its Get method. Nothing is checked or converted, and a field stays null until its setter is
 * called.
 */
package com.galberex.items;

public class NewsListData {
	private String ntime;
	private String nid;
	private String linkurl;
	private String ntitle;
	private String ndes;
	private String imgurl;
	
	public void SetNtime(String ntime){
		this.ntime=ntime;
	}
	
	public void SetNid(String did){
		this.nid=did;
	}
	
	public void SetLinkurl(String linkString){
		this.linkurl=linkString;
	}
	
	public void SetNtitle(String title){
		this.ntitle=title;
	}
	
	public void SetNdes(String content){
		this.ndes=content;
	}
	public void SetimgUrl(String url){
		this.imgurl=url;
	}
	
	public String GetNtime(){
		return this.ntime;
	}
	public String GetNid(){
		return this.nid;
	}
	
	public String GetLinkurl(){
		return this.linkurl;
	}
	
	public String GetNtitle(){
		return this.ntitle;
	}
	
	public String GetNdes(){
		return this.ndes;
	}
	
	public String GetimgUrl(){
		return this.imgurl;
	}	
}
