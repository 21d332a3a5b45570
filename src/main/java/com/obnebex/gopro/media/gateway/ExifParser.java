/*
 * Reads a photo's metadata JSON and fills a new ExifRecord from the object under the exif key,
 * matched without regard to case. Other top-level keys and unknown exif fields are skipped. Items
 * of type Video return before the stream is read. The record is attached only when an exif object
 * is present, and a later exif key replaces an earlier record.
 */
package com.obnebex.gopro.media.gateway;

import android.util.JsonReader;

import com.obnebex.gopro.model.media.PhotoMediaItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ExifParser {


    /**
     * Expects colon-separated year, month and day, then a 24-hour time; a value in any other form
     * throws ParseException out of parseExif.
     */
    private static final SimpleDateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

    public void parseExif(final PhotoMediaItem item, InputStream in) throws IOException, ParseException {
        if(item.getType() == MediaType.Video) {
            return;
        }
        // The reader is never closed here, so the input stream stays with the caller to close.
        JsonReader reader = new JsonReader(new InputStreamReader(in));
        reader.beginObject();
        while (reader.hasNext()) {
            String field = reader.nextName();
            if (field.equalsIgnoreCase("exif")) {
                PhotoMediaItem.ExifRecord rec = new PhotoMediaItem.ExifRecord();
                reader.beginObject();
                while (reader.hasNext()) {
                    field = reader.nextName();
                    if (field.equalsIgnoreCase("ImageDescription")) {
                        rec.setImageDescription(reader.nextString());
                    } else if (field.equalsIgnoreCase("Make")) {
                        rec.setMake(reader.nextString());
                    } else if (field.equalsIgnoreCase("Model")) {
                        rec.setModel(reader.nextString());
                    } else if (field.equalsIgnoreCase("DateTime")) {
                        // A malformed date aborts the whole parse, so later fields are not read
                        // and no record is attached.
                        rec.setDate(exifDateFormat.parse(reader.nextString()));
                    } else if (field.equalsIgnoreCase("FocalLength")) {
                        rec.setFocalLength(reader.nextString());
                    } else if (field.equalsIgnoreCase("ApertureValue")) {
                        rec.setAperture(reader.nextString());
                    } else if (field.equalsIgnoreCase("ISOSpeedRatings")) {
                        rec.setIso(reader.nextString());
                    } else if (field.equalsIgnoreCase("ExposureTime")) {
                        rec.setExposureTime(reader.nextString());
                    } else if (field.equalsIgnoreCase("ExposureProgram")) {
                        rec.setExposureProgram(reader.nextString());
                    } else if (field.equalsIgnoreCase("WhiteBalance")) {
                        rec.setWhiteBalance(reader.nextString());
                    } else if (field.equalsIgnoreCase("ExposureMode")) {
                        rec.setExposureMode(reader.nextString());
                    } else if (field.equalsIgnoreCase("Contrast")) {
                        rec.setContrast(reader.nextString());
                    } else if (field.equalsIgnoreCase("ExposureBiasValue")) {
                        rec.setExposureBias(reader.nextString());
                    } else if (field.equalsIgnoreCase("Saturation")) {
                        rec.setSaturation(reader.nextString());
                    } else if (field.equalsIgnoreCase("PixelXDimension")) {
                        // Width and height are read with nextInt, so a value that is not an
                        // integer throws; every other field is read as a string.
                        rec.setWidth(reader.nextInt());
                    } else if (field.equalsIgnoreCase("PixelYDimension")) {
                        rec.setHeight(reader.nextInt());
                    } else {
                        // skipValue consumes a nested object or array whole, so unexpected
                        // structures do not derail the loop.
                        reader.skipValue();
                    }
                }
                // Attached before endObject, so the record is kept even if closing the object then
                // fails.
                item.setExifRecord(rec);
                reader.endObject();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }
}
