/*
 * Groups two license parts, storage and avss, each with its own used space, total space and
 * expiry. Each nested type starts from zeros, and its quota and usage setters take a Long that is
 * stored as a double.
 */
package com.zenrevo.welcome.cctv.bean;

import java.io.Serializable;

public class LicenseBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private StorageBean storage;
	private AvssBean avss;
	
	public AvssBean getAvss() {
		return avss;
	}
	public StorageBean getStorage() {
		return storage;
	}
	
	public void setAvss(AvssBean avss) {
		this.avss = avss;
	}
	public void setStorage(StorageBean storage) {
		this.storage = storage;
	}

	/**
	 * The storage part; its fields and rules match AvssBean's, but the two are separate types.
	 */
	public static class StorageBean implements Serializable{
		
		private static final long serialVersionUID = 1L;
		//使用空间
		private double usqge;
		//总空间
		private double quota;
		//到期时间
		private Long exp;
		
		/**
		 * Zero defaults mean getExp returns 0 rather than null until setExp is called, and
		 * setExp(null) can still make it null.
		 */
		public StorageBean() {
			this.exp=0l;
			this.quota=0.0;
			this.usqge=0.0;
		}
		
		public Long getExp() {
			return exp;
		}
		public double getQuota() {
			return quota;
		}
		public double getUsqge() {
			return usqge;
		}
		public void setExp(Long exp) {
			this.exp = exp;
		}
		/**
		 * The Long is unboxed and widened to double, so setQuota(1024L) stores 1024.0. A null
		 * argument throws NullPointerException during unboxing.
		 */
		public void setQuota(Long quota) {
			this.quota = quota;
		}
		public void setUsqge(Long usqge) {
			this.usqge = usqge;
		}
	}
	/**
	 * Has the same shape and rules as StorageBean.
	 */
	public static class AvssBean implements Serializable{
		private static final long serialVersionUID = 1L;
		//使用空间
		private double usqge;
		//总空间
		private double quota;
		//到期时间
		private Long exp;
		
		public AvssBean() {
			this.exp=0l;
			this.quota=0.0;
			this.usqge=0.0;
		}
		
		public Long getExp() {
			return exp;
		}
		public double getQuota() {
			return quota;
		}
		public double getUsqge() {
			return usqge;
		}
		public void setExp(Long exp) {
			this.exp = exp;
		}
		/**
		 * Like StorageBean's setter, this unboxes and widens the Long, and a null argument throws
		 * NullPointerException.
		 */
		public void setQuota(Long quota) {
			this.quota = quota;
		}
		public void setUsqge(Long usqge) {
			this.usqge = usqge;
		}
	}
	
}
