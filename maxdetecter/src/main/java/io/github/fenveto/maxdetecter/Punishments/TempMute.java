/*
 * Mute with an end time. stillMuted is true while the end is still in the future, and
 * BanManager.isMuted drops the mute once it is not.
 */
package io.github.fenveto.maxdetecter.Punishments;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TempMute extends Mute {

	private Date untill;

	public TempMute(UUID user, String reason, UUID banner, Date banDate, Date untill) {
		super(user, reason, banner, banDate);
		this.untill = untill;
	}
	
	public boolean stillMuted() {
		Date dateNow = new Date();
		return this.untill.compareTo(dateNow) > 0;
	}
	
	/**
	 * Same split as TempBan.timeLeft, so 90,000 ms left gives hour 0, min 1, sec 30; the parts
	 * turn zero or negative once the end has passed.
	 */
	public Map<String, Long> timeLeft() {
		Date dateNow = new Date();
		long diff = this.untill.getTime() - dateNow.getTime();
		long diffSeconds = diff / 1000 % 60;
		long diffMinutes = diff / (60 * 1000) % 60;
		long diffHours = diff / (60 * 60 * 1000);
		Map<String, Long> ret = new HashMap<>();
		ret.put("sec", diffSeconds);
		ret.put("min", diffMinutes);
		ret.put("hour", diffHours);

		return ret;
	}
	
}
