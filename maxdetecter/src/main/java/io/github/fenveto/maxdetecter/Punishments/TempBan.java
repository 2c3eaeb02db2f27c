/*
 * Ban with an end time. stillBanned is true only while the end is strictly after the current
 * clock, and BanManager removes the ban once it turns false.
 */
package io.github.fenveto.maxdetecter.Punishments;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TempBan extends Ban {

	private Date untill;

	public TempBan(UUID user, String reason, String banner, Date banDate, Date untill) {
		super(user, reason, banner, banDate);
		this.untill = untill;
	}
	
	public Date getUntill() {
		return untill;
	}

	public boolean stillBanned() {
		Date dateNow = new Date();
		if(this.untill.compareTo(dateNow) > 0)
				return true;
		return false;
	}
	
	/**
	 * Splits the remaining time into whole hours, minutes and seconds, so 3,725,000 ms gives hour
	 * 1, min 2, sec 5. After expiry all parts are zero or negative.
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
