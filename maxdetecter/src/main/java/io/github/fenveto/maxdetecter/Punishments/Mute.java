/*
 * Read-only record of a mute: the muted player's UUID, the reason, the muter's UUID (null when
 * BanManager.mute gets no issuing player) and when it was made; TempMute adds an end time.
 */
package io.github.fenveto.maxdetecter.Punishments;

import io.github.fenveto.maxdetecter.MaxDetecter;

import java.util.Date;
import java.util.UUID;

public class Mute {

	private MaxDetecter main;
	private UUID user;
	private String reason;
	private UUID muter;
	private Date muteDate;
	
	
	public Mute(UUID user, String reason, UUID muter, Date muteDate) {
		this.user = user;
		this.reason = reason;
		this.muter = muter;
		this.muteDate = muteDate;
	}
	

	public UUID getUser() {
		return user;
	}
	public String getReason() {
		return reason;
	}
	public UUID getMuter() {
		return muter;
	}
	public Date getMuteDate() {
		return muteDate;
	}
}
