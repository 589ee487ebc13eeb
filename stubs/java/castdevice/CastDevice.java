/*
 * Stand-in for a cast device on the network (the Google Cast SDK is not served and a device is not
 * rebuilt): it has a name, takes a list of video URLs and a position, moves to the next, reports
 * the position it plays, and stops. A host finds devices with discover(); tests add them with
 * appear(), as a host would find one on its network.
 */
package castdevice;

import java.util.ArrayList;
import java.util.List;

public class CastDevice {

	/** Told each position the device starts playing. */
	public interface Listener {
		void onPlaying(int position);
	}

	private static final List<CastDevice> network = new ArrayList<CastDevice>();

	private final String name;
	private List<String> urls = new ArrayList<String>();
	private int position = -1;
	private Listener listener;

	public CastDevice(String name) {
		this.name = name;
	}

	public static synchronized void appear(CastDevice device) {
		network.add(device);
	}

	public static synchronized void disappear(CastDevice device) {
		network.remove(device);
	}

	public static synchronized List<CastDevice> discover() {
		return new ArrayList<CastDevice>(network);
	}

	public String getName() {
		return name;
	}

	public synchronized void connect(Listener listener) {
		this.listener = listener;
	}

	public synchronized void load(List<String> videoUrls, int position) {
		urls = new ArrayList<String>(videoUrls);
		play(position);
	}

	/** Moves on to the next video, back to the first after the last, as at a video's end. */
	public synchronized void next() {
		if (!urls.isEmpty())
			play((position + 1) % urls.size());
	}

	public synchronized void stop() {
		urls = new ArrayList<String>();
		position = -1;
		listener = null;
	}

	public synchronized boolean isPlaying() {
		return position >= 0;
	}

	public synchronized int getPosition() {
		return position;
	}

	/** The URL playing now, or null when stopped. */
	public synchronized String getPlayingUrl() {
		return position >= 0 ? urls.get(position) : null;
	}

	private void play(int pos) {
		position = pos;
		if (listener != null)
			listener.onPlaying(pos);
	}
}
