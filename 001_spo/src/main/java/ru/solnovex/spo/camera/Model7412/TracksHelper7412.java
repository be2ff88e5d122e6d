/*
 * Reads a 7412 camera's NMEA text file into TrackPoints: readTrack loads and splits sentences,
 * parsePoint picks RMC fields, parseTs makes a UTC time and NMEAtoWgs84 gives decimal degrees. A
 * file that fails to read or has no $GNRMC sentence yields null; bad sentences are only counted
 * and logged.
 */
package ru.solnovex.spo.camera.Model7412;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.solnovex.spo.primitives.TrackPoint;

public class TracksHelper7412 {

	private final static Logger log = LoggerFactory.getLogger(TracksHelper7412.class);

	public static List<TrackPoint> readTrack(Path path) {
		List<TrackPoint> track = new ArrayList<TrackPoint>();

		try
		{
			List<String> list = Files.readAllLines(path, Charset.forName("windows-1251"));

			// A file read as one line holds sentences run together; each piece runs from a '$'
			// through the '*' and one character after it.
			if(list.size() == 1){
				String temp = list.get(0);
				list.clear();

				while(temp.contains("$")){
					try{
						String s = temp.substring(temp.indexOf("$"), temp.indexOf("*")+2);
						list.add(s);
					}
					catch(java.lang.StringIndexOutOfBoundsException e){
					}
					temp = temp.substring(temp.indexOf("*")+2);
				}
			}
			boolean valid_format = false;
			for(String s : list) {
				if(s.contains("$GNRMC,"))
				{
					valid_format = true;
					break;
				}
			}
			if(!valid_format)
				return null;
			int errors = 0;
			for(String record : list) {
				try {
					TrackPoint rec = parsePoint(record);
					if(null != rec)
						track.add(rec);
					else
						errors++;
				} catch(Exception e) {
					log.error(e.toString(), e);
					errors++;
				}
			}

			if(errors > 0)
				log.warn(" !!! Failed to parse RAW 7412 data, errors: {}, path: {}", errors, path);

			return track;

		} catch(Exception e) {
			log.error("TrackPoints7412 path: {}", path, e);
			return null;
		}
	}

	private static TrackPoint parsePoint(String rec) throws ParseException {
		String[] data = rec.trim().split(",");
		TrackPoint r = null;

		// Fields 1 and 3 to 9 (time, position with hemispheres, speed, course and date, in RMC
		// order) must be non-empty, otherwise null is returned and counted as an error.
		if(	!"".equals(data[3].trim()) &&
				!"".equals(data[4]) &&
				!"".equals(data[5]) &&
				!"".equals(data[6]) &&
				!"".equals(data[7]) &&
				!"".equals(data[8]) &&
				!"".equals(data[9]) &&
				!"".equals(data[1])){

			boolean valid = "A".equals(data[2]);

			Double lat = Double.valueOf(data[3]);
			if(	("S".equals(data[4]) && lat > 0) ||
					("N".equals(data[4]) && lat < 0)	)
				lat = -lat;

			Double lon = Double.valueOf(data[5]);
			if(	("W".equals(data[6]) && lon > 0) ||
					("E".equals(data[6]) && lon < 0)	)
				lon = -lon;

			Double speed = Double.parseDouble(data[7]);
			// Speed arrives in knots and 1.852 converts it to km/h, e.g. 10 knots becomes 18.52.
			speed = speed * 1.852;

			double course = Double.parseDouble(data[8]);

			// Date then time, e.g. 150324 + 123519.000, matches the ddMMyyHHmmss.SSS pattern.
			Date ts = parseTs(data[9] + data[1]);
			r = new TrackPoint(valid, rec, ts, NMEAtoWgs84(lat), NMEAtoWgs84(lon), speed, (short) course);
		}
		return r;
	}

	private static Date parseTs(String ts_src) throws ParseException {
		if(ts_src.trim().isEmpty()){
			throw new NullPointerException("Empty point time");
		}
		SimpleDateFormat dfUTC = new SimpleDateFormat("ddMMyyHHmmss.SSS");
		dfUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date ts = dfUTC.parse(ts_src.trim());
		return ts;
	}

	private static double NMEAtoWgs84(double nmea){
		double absnmea = Math.abs(nmea);
		double gr = Math.floor(absnmea/100.0);
		// Splits ddmm.mmmm into degrees and minutes: 5530.5 gives 55 + 30.5/60 = 55.508333, and
		// the sign of the input is restored at the end.
		double dg = ((absnmea - (gr*100.0))/60) + gr;
		return nmea>0?dg:-dg;
	}
}
