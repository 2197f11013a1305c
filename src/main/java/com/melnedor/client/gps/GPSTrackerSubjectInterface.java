/*
 * Subject side of the location observer pattern: observers register and unregister, and
 * notifyObservers pushes coordinates to them.
 */
package com.melnedor.client.gps;

public interface GPSTrackerSubjectInterface {
	public void registerObserver(GPSTrackerObserverInterface observer);
    public void removeObserver(GPSTrackerObserverInterface observer);
    public void notifyObservers();
}
