/*
 * One shared, mutable Properties object, filled in the static initializer on the class's first
 * use. getInstance always returns that same object, so a setProperty call anywhere is seen by
 * every reader.
 */
package oscar.trimara.util;

import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Settings of the imaging studies database, loaded once from trimara_imaging_study.properties on
 * the class path.
 */
public class TrimaraImagingStudyProperties extends Properties {
	private static Log logger = LogFactory.getLog(TrimaraImagingStudyProperties.class);
	private static TrimaraImagingStudyProperties instance = new TrimaraImagingStudyProperties();

	static {
		try (InputStream in = TrimaraImagingStudyProperties.class.getResourceAsStream("/trimara_imaging_study.properties")) {
			// A missing file makes load fail; the error is only logged, which leaves the settings
			// empty.
			instance.load(in);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	public static TrimaraImagingStudyProperties getInstance() {
		return instance;
	}
}
