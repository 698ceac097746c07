/*
 * Plain bean for one matched custom-bus route. Every field is a String that starts null and is set
 * only through its setter, so nothing is parsed, converted or checked here. The data runs from the
 * origin to the boarding stop, the alighting stop and the destination, each with a name and an xy
 * coordinate. Line-level values such as id, state, name and price follow.
 */
package com.example.model;

/**
 * 定制公交匹配到的线路：上下车站点、步行距离与坐标（"lat,lng"）
 */
public class RouteDetailModel {
	private String originname;
	/**
	 * Kept as text, like destinationdistance, so comparing or summing distances needs parsing
	 * first.
	 */
	private String origindistance;
	/**
	 * Both coordinates sit in one string, as do startxy, endxy and destinationxy. Split on the
	 * comma and parse each half before building a map point from them.
	 */
	private String originxy;
	private String startname;
	private String startxy;
	private String starttime;
	private String endname;
	private String endxy;
	private String endtime;
	private String destinationname;
	private String destinationdistance;
	private String destinationxy;
	private String lineid;
	private String linestate;
	private String qdzbm;
	private String zdzbm;
	private String qdzmc;
	private String zdzmc;
	private String linename;
	/**
	 * Stored exactly as given. No number or currency format is enforced, so a caller that computes
	 * with it must parse it and handle bad text.
	 */
	private String price;
	private String dcyxsj;
	private String yzmseats;

	public String getOriginname() {
		return originname;
	}
	public void setOriginname(String originname) {
		this.originname = originname;
	}
	public String getOrigindistance() {
		return origindistance;
	}
	public void setOrigindistance(String origindistance) {
		this.origindistance = origindistance;
	}
	public String getOriginxy() {
		return originxy;
	}
	public void setOriginxy(String originxy) {
		this.originxy = originxy;
	}
	public String getStartname() {
		return startname;
	}
	public void setStartname(String startname) {
		this.startname = startname;
	}
	public String getStartxy() {
		return startxy;
	}
	public void setStartxy(String startxy) {
		this.startxy = startxy;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndname() {
		return endname;
	}
	public void setEndname(String endname) {
		this.endname = endname;
	}
	public String getEndxy() {
		return endxy;
	}
	public void setEndxy(String endxy) {
		this.endxy = endxy;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getDestinationname() {
		return destinationname;
	}
	public void setDestinationname(String destinationname) {
		this.destinationname = destinationname;
	}
	public String getDestinationdistance() {
		return destinationdistance;
	}
	public void setDestinationdistance(String destinationdistance) {
		this.destinationdistance = destinationdistance;
	}
	public String getDestinationxy() {
		return destinationxy;
	}
	public void setDestinationxy(String destinationxy) {
		this.destinationxy = destinationxy;
	}
	public String getLineid() {
		return lineid;
	}
	public void setLineid(String lineid) {
		this.lineid = lineid;
	}
	public String getLinestate() {
		return linestate;
	}
	public void setLinestate(String linestate) {
		this.linestate = linestate;
	}
	public void setQdzbm(String qdzbm) {
		this.qdzbm = qdzbm;
	}
	public String getZdzbm() {
		return zdzbm;
	}
	public void setZdzbm(String zdzbm) {
		this.zdzbm = zdzbm;
	}
	public String getQdzmc() {
		return qdzmc;
	}
	public void setQdzmc(String qdzmc) {
		this.qdzmc = qdzmc;
	}
	public String getZdzmc() {
		return zdzmc;
	}
	public void setZdzmc(String zdzmc) {
		this.zdzmc = zdzmc;
	}
	public String getLinename() {
		return linename;
	}
	public void setLinename(String linename) {
		this.linename = linename;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setDcyxsj(String dcyxsj) {
		this.dcyxsj = dcyxsj;
	}
	public String getYzmseats() {
		return yzmseats;
	}
	public void setYzmseats(String yzmseats) {
		this.yzmseats = yzmseats;
	}
}
