/*
 * Holds one news item as five strings and is Serializable, so it can be passed whole. equals and
 * hashCode work over the same four fields, nid, newtitle, newscontent and news_type, each compared
 * null-safely, so items behave consistently as keys in hash-based collections; newtime takes no
 * part in either.
 */
package com.example.model;

import java.io.Serializable;

public class NewsModel implements Serializable{
	
	private String nid;
	private String newtitle;
	private String newscontent;
	private String news_type;
	
	/**
	 * Not used by equals, hashCode or toString, so two items that differ only in newtime count as
	 * equal.
	 */
	private String newtime;
	
	public String getNewtime() {
		return newtime;
	}
	public void setNewtime(String newtime) {
		this.newtime = newtime;
	}
	public String getNid() {
		return nid;
	}
	public void setNid(String nid) {
		this.nid = nid;
	}
	public String getNewtitle() {
		return newtitle;
	}
	public void setNewtitle(String newtitle) {
		this.newtitle = newtitle;
	}
	public String getNewscontent() {
		return newscontent;
	}
	public void setNewscontent(String newscontent) {
		this.newscontent = newscontent;
	}
	public String getNews_type() {
		return news_type;
	}
	public void setNews_type(String news_type) {
		this.news_type = news_type;
	}
	
	
	@Override
	public String toString() {
		return "NewsModel [nid=" + nid + ", newtitle=" + newtitle
				+ ", newscontent=" + newscontent + ", news_type=" + news_type
				+ "]";
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null field adds 0, and the running result is multiplied by 31 before each addition, so
		// the order in which fields are mixed changes the hash.
		result = prime * result
				+ ((news_type == null) ? 0 : news_type.hashCode());
		result = prime * result
				+ ((newscontent == null) ? 0 : newscontent.hashCode());
		result = prime * result
				+ ((newtitle == null) ? 0 : newtitle.hashCode());
		result = prime * result + ((nid == null) ? 0 : nid.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NewsModel other = (NewsModel) obj;
		// A null field matches only a null field in the other item: two null news_type values
		// pass, while one null against a non-null fails.
		if (news_type == null) {
			if (other.news_type != null)
				return false;
		} else if (!news_type.equals(other.news_type))
			return false;
		if (newscontent == null) {
			if (other.newscontent != null)
				return false;
		} else if (!newscontent.equals(other.newscontent))
			return false;
		if (newtitle == null) {
			if (other.newtitle != null)
				return false;
		} else if (!newtitle.equals(other.newtitle))
			return false;
		if (nid == null) {
			if (other.nid != null)
				return false;
		} else if (!nid.equals(other.nid))
			return false;
		return true;
	}
}
