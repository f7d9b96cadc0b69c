/*
 * Pairs an event id with its payload; equality and hashing use only eventId, so in a hash set a
 * second pair with the same id is not added, whatever its data.
 */
package com.ixtenix.vessel;

public class EventPair {
	
	public Integer eventId;
	public Object data;
	
	public EventPair(Integer eventId, Object data) {
		this.eventId = eventId;
		this.data = data;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// data is left out so the hash agrees with equals().
		result = prime * result + ((eventId == null) ? 0 : eventId.hashCode());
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
		EventPair other = (EventPair) obj;
		if (eventId == null) {
			if (other.eventId != null)
				return false;
		} else if (!eventId.equals(other.eventId))
			return false;
		return true;
	}
}
