/*
 * Reads a 7411 track file into TrackPoint objects. readTrack walks length-prefixed records and
 * passes each trimmed text record to parsePoint. It keeps the points that come back and counts the
 * records that fail. parsePoint decodes one "$G:...\_END" line, reading its timestamp through the
 * shared UTC formatter.
 */
package ru.solnovex.spo.camera.Model7411;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.solnovex.spo.primitives.TrackPoint;

public class TracksHelper7411 {

	private static final Logger log = LoggerFactory
			.getLogger(TracksHelper7411.class);

	/**
	 * The static block fixes this formatter to UTC, so file timestamps are read as UTC and not in
	 * the host zone.
	 */
	private static final SimpleDateFormat df = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	static {
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public static List<TrackPoint> readTrack(Path path) {
		List<TrackPoint> track = new ArrayList<TrackPoint>();
		try {
			try (InputStream inputStream = new FileInputStream(
					path.toString())) {

				int readLength = 0;
				int errors = 0;
				// each record is prefixed by its length byte
				while (inputStream.available() > 0
						&& (readLength = inputStream.read() & 0xFF) != -1) {
					// A zero length byte has no body, so the loop goes straight to the next length
					// byte.
					if (0 == readLength)
						continue;

					byte[] buffer = new byte[readLength];
					inputStream.read(buffer);
					String raw = new String(buffer).trim();
					// A record that trims to one character or fewer is dropped without counting as
					// an error.
					if (raw.length() > 1) {
						try {
							TrackPoint rec = parsePoint(raw);
							if (null == rec) {
								errors++;
							} else {
								track.add(rec);
							}
						} catch (Exception e) {
							log.error(e.toString(), e);
							errors++;
						}
					}
					
				}
				if (errors>0) log.warn(" !!! Failed to parse RAW 7411 data, errors: {}, path: {}", errors, path);
			}

		} catch (IOException ex) {
			log.error("TrackPoints7411 path: {}", path, ex);
			// On failure the caller gets null, not the points read so far.
			return null;
		} catch (Exception e) {
			log.error("TrackPoints7411 path: {}", path, e);
			return null;
		}
		return track;
	}

	public static TrackPoint parsePoint(String raw) throws ParseException {
		TrackPoint p = new TrackPoint();
		p.setRaw(raw);

		// The expected shape is "$G:<date> <time>-<lat>-<lon>-S<speed>_END". After the date,
		// "12:30:00-N55.7-E37.6-S40" gives lat 55.7, lon 37.6 and speed 40. Any other framing
		// returns null.
		if (raw.startsWith("$G:") && raw.endsWith("_END")) {
			raw = raw.replace("$G:", "");
			raw = raw.replace("_END", "");
			int dateEnd = raw.indexOf(" ");
			String dateStr = raw.substring(0, dateEnd);
			raw = raw.substring(dateEnd + 1);
			int timeEnd = raw.indexOf("-");
			String timeStr = raw.substring(0, timeEnd);
			raw = raw.substring(timeEnd + 1);
			p.setTs(df.parse(dateStr + " " + timeStr));
			String[] arr = raw.split("\\-");
			String latSign = arr[0].substring(0, 1);
			p.setLat(Double.parseDouble(arr[0].substring(1)));
			// The hemisphere letter sets the sign, so "S12.5" becomes -12.5.
			if (("S".equals(latSign) && p.getLat() > 0)
					|| ("N".equals(latSign) && p.getLat() < 0))
				p.setLat(-p.getLat());

			String lonSign = arr[1].substring(0, 1);
			p.setLon(Double.parseDouble(arr[1].substring(1)));
			if (("W".equals(lonSign) && p.getLon() > 0)
					|| ("E".equals(lonSign) && p.getLon() < 0))
				p.setLon(-p.getLon());

			// Only the fields after lon that start with S set speed, and a later one overwrites an
			// earlier one.
			for (int i = 2; i < arr.length; i++) {
				String param = arr[i];
				if (param.startsWith("S"))
					p.setSpeed(Integer.parseInt(param.substring(1), 10));
			}
			p.setValid(true);
			return p;
		}
		return null;
	}

}
