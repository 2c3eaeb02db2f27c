/*
 * Read-only record of a permanent ban: the banned player's UUID, the reason, who issued it as
 * plain text, and when. TempBan adds an end date, and BanManager keys these records by the same
 * UUID.
 */
package io.github.fenveto.maxdetecter.Punishments;

import io.github.fenveto.maxdetecter.MaxDetecter;

import java.util.Date;
import java.util.UUID;

public class Ban {

	private MaxDetecter main;
	private UUID user;
	private String reason;
	private String banner;
	private Date banDate;
	
	
	public Ban(UUID user, String reason, String banner, Date banDate) {
		this.user = user;
		this.reason = reason;
		this.banner = banner;
		this.banDate = banDate;
	}
	
	public Date getBanDate() {
		return banDate;
	}
	
	public String getBanner() {
		return banner;
	}
	public String getReason() {
		return reason;
	}
	public UUID getUser() {
		return user;
	}
}
