/*
 * Builds URLs on the camera's HTTP server for media files, thumbnails and metadata, picks the
 * phone folders that downloads go into, and refreshes the media list. refresh fetches and parses
 * the camera's list into a MediaSet and stores it in the inherited static current. scanLocalFiles
 * then checks each item against phone storage and rebuilds current. The static helpers need no
 * instance, and the two load methods each open one connection and hand its stream to a parser
 * created by the base class.
 */
package com.obnebex.gopro.media.gateway;

import android.net.Uri;

import com.obnebex.common.media.FileUtils;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.MultishotMediaItem;
import com.obnebex.gopro.model.media.PhotoMediaItem;
import com.obnebex.gopro.model.media.VideoMediaItem;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A DAO for loading and updating media elements from the camera.
 */
public class DefaultMediaGateway extends MediaGateway {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yy_MM_dd");

    /**
     * The camera's HTTP server on port 8080, at the camera's address setting.
     */
    private static String getBaseUrl() {
        // The address is read from the controller singleton on every call, so a changed camera
        // address applies to the next URL built.
        return "http://" + CameraController.getInstance().getDefaultIp() + ":8080";
    }

    /**
     * With highRes false the thumbnail URI is returned instead. A path without a leading slash
     * gets one after DCIM, so "100GOPRO/GOPR0001.MP4" and "/100GOPRO/GOPR0001.MP4" both map to
     * .../videos/DCIM/100GOPRO/GOPR0001.MP4.
     */
    public static Uri getVideoUri(CameraMediaItem item, boolean highRes) {
        if (highRes) {
            if (item.getFilePathOnCamera().indexOf('/') != 0) {
                return Uri.parse(getBaseUrl() + "/videos/DCIM/" + item.getFilePathOnCamera());
            } else {
                return Uri.parse(getBaseUrl() + "/videos/DCIM" + item.getFilePathOnCamera());
            }
        } else {
            return getThumbnailUri(item);
        }
    }

    /**
     * Reads the camera path back from the metadata URI's p parameter and drops the leading slash,
     * so "/100GOPRO/GOPR0001.JPG" becomes "100GOPRO/GOPR0001.JPG", the form deleteFromCamera
     * sends; returns null if p is absent.
     */
    public static String getPathFromUri(CameraMediaItem item) {
        String ret = getMetadataUri(item).getQueryParameter("p");
        if(ret != null && ret.startsWith("/")) {
            ret = ret.substring(1);
        }

        return ret;
    }

    /**
     * Returns the photos of a multishot item. If the item is local and its download
     * is not complete, only the photos that are missing locally are returned.
     *
     * @return a list of the item's photos
     */
    public static List<CameraMediaItem> getGroupItems(MultishotMediaItem item) {
        List<CameraMediaItem> ret = new ArrayList<CameraMediaItem>();

        // For a local item whose download is unfinished, photos are matched by file id against
        // getLocalMissingItems and returned in that set's order; ids with no matching photo are
        // skipped.
        if(item.isLocal() && !item.isDownloadComplete()) {
            List<PhotoMediaItem> all = MediaItemFactory.getPhotos(item);

            for(Integer i : item.getLocalMissingItems()) {
                for(CameraMediaItem it : all) {
                    if(it.getFileId() == i) {
                        ret.add(it);
                        break;
                    }
                }
            }
        } else {
            ret.addAll(MediaItemFactory.getPhotos(item));
        }

        return ret;
    }

    public static boolean deleteFromCamera(CameraController controller, CameraMediaItem item) {
        return controller.deleteFile(getPathFromUri(item));
    }

    private Uri getVideoMetadataUri(CameraController controller, VideoMediaItem item) {
        // Models below 12 are queried with t=dur and later ones with t=videoinfo;
        // videoMetadataReader parses either reply in loadVideoMetadata.
        if (controller.getCameraModel() < 12) {
            return Uri.parse(getBaseUrl() + "/gp/gpMediaMetadata?p=" + item.getFilePathOnCamera() + "&t=dur");
        } else {
            return Uri.parse(getBaseUrl() + "/gp/gpMediaMetadata?p=" + item.getFilePathOnCamera() + "&t=videoinfo");
        }
    }

    public static Uri getLowResUri(CameraMediaItem item, boolean high) {
        String p = item.getFilePathOnCamera();
        // The low-res name replaces the last four characters with .lrv, so GOPR0001.MP4 becomes
        // GOPR0001.lrv; this assumes a four-character extension.
        if (!high) {
            p = p.substring(0, p.length() - ".mp4".length()) + ".lrv";
        }

        if (p.indexOf('/') != 0) {
            return Uri.parse(getBaseUrl() + "/videos/DCIM/" + p);
        } else {
            return Uri.parse(getBaseUrl() + "/videos/DCIM" + p);
        }
    }

    public static String getStorageFolder(CameraMediaItem item) {
        StringBuilder b = new StringBuilder();

        // isMultiShot is checked before the type, so multishot items go to the photos folder. A
        // group id other than -1 adds a subfolder such as yy_MM_dd_G005, built from the creation
        // date and formatGroupId. Any other type returns the .temp folder at once.
        if (item.isMultiShot()) {
            b.append("/GoPro CamSuite/GoPro Photos");
            if (((MultishotMediaItem) item).getGroupId() != -1) {
                b.append("/").append(DATE_FORMAT.format(item.getCreated()))
                        .append("_").append(MediaItemFactory.formatGroupId((MultishotMediaItem) item));
            }
        } else if (item.getType() == MediaType.Photo) {
            b.append("/GoPro CamSuite/GoPro Photos");
            if (((PhotoMediaItem) item).getGroupId() != -1) {
                b.append("/").append(DATE_FORMAT.format(item.getCreated()))
                        .append("_").append(MediaItemFactory.formatGroupId((PhotoMediaItem) item));
            }
        } else if (item.getType() == MediaType.Video) {
            b.append("/GoPro CamSuite/GoPro Videos");
        } else {
            return "/GoPro CamSuite/.temp";
        }

        return b.toString();
    }


    public static Uri getThumbnailUri(CameraMediaItem item) {
        String p = item.getFilePathOnCamera();
        // A leading slash is ensured and the path is URI-decoded before it is appended.
        // getVideoUri also uses this URI for its low-resolution case.
        if (!p.startsWith("/")) {
            p = "/" + item.getFilePathOnCamera();
        }
        return Uri.parse(getBaseUrl() + "/gp/gpMediaMetadata?p=" + Uri.decode(p) + "&t=scr");
    }

    /**
     * For burst, timelapse and continuous items, the file id of each photo whose expected local
     * file is absent goes into the item's local missing set, which getGroupItems reads. Other
     * types get their phone path set when the file exists. Items are re-added to a new MediaSet,
     * so the counts are recomputed.
     */
    private MediaSet scanLocalFiles() {
        MediaSet ret = new MediaSet();
        
        String f;
        for (Iterator<CameraMediaItem> iterator = current.iterator(); iterator.hasNext(); ) {
            CameraMediaItem item = iterator.next();
            switch (item.getType()) {
                case Continuous:
                case Timelapse:
                    case Burst:
                    for (PhotoMediaItem pi : MediaItemFactory.getPhotos((MultishotMediaItem) item)) {
                        f = FileUtils.buildPath(item.getStorageLocation(), pi.getFileName(), getStorageFolder(item));
                        if(!new File(f).exists()) ((MultishotMediaItem) item).getLocalMissingItems().add(pi.getFileId());
                    }

                    ret.addCounted(item);
                    break;
                case PhotoAndVideo:
                case Photo:
                case Video:
                case Undefined:
                    f = FileUtils.buildPath(item.getStorageLocation(), item.getFileName(), getStorageFolder(item));
                    if(new File(f).exists()) item.setFilePathOnPhone(f);

                    ret.addCounted(item);
                    break;
            }
        }
        
        this.current = ret;
        
        return this.current;
    }

    public static Uri getMetadataUri(CameraMediaItem item) {
        String p = item.getFilePathOnCamera();
        if (!p.startsWith("/")) {
            p = "/" + item.getFilePathOnCamera();
        }
        return Uri.parse(getBaseUrl() + "/gp/gpMediaMetadata?p=" + Uri.decode(p));
    }

    private Uri getExifUri(CameraMediaItem item) {
        // Unlike getMetadataUri, the stored path is used as is, with no slash added and no
        // decoding.
        return Uri.parse(getBaseUrl() + "/gp/gpMediaMetadata?p=" + item.getFilePathOnCamera() + "&t=exif");
    }

    @Override
    public void loadVideoMetadata(CameraController controller, VideoMediaItem result) throws IOException {
        Uri uri = getVideoMetadataUri(controller, result);
        URL url = new URL(uri.toString());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // The parser consumes the stream before disconnect runs; an IOException from connecting or
        // parsing goes to the caller.
        videoMetadataReader.parse(result, conn.getInputStream());
        conn.disconnect();
    }

    @Override
    public void loadExif(PhotoMediaItem result) throws IOException, ParseException {
        // An item that already holds an EXIF record is left as it is, so repeated calls make no
        // request.
        if (result.getExifRecord() == null) {
            Uri uri = getExifUri(result);
            URL url = new URL(uri.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            exifReader.parseExif(result, conn.getInputStream());
            conn.disconnect();
        }
    }

    @Override
    public MediaSet refresh() {
        MediaSet ret = new MediaSet();

        // Up to three attempts are made. A 2xx reply is parsed and ends the loop; any other code
        // or an exception waits 500 * i ms (0, 500, then 1000) before the next try. If all three
        // fail, ret stays an empty set.
        for (int i = 0; i < 3; ++i) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(getBaseUrl() + "/gp/gpMediaList");
                conn = (HttpURLConnection) url.openConnection();
                conn.addRequestProperty("Cache-Control", "no-cache");

                conn.setConnectTimeout(15000);
                conn.setReadTimeout(45000);

                int code = conn.getResponseCode();

                if (code > 0 && code / 100 == 2) {
                    MediaListParser parser = new MediaListParser();
                    ret = parser.parse(conn.getInputStream());

                    break;
                } else {
                    try {
                        Thread.sleep(500 * i);
                    } catch (InterruptedException e) {
                    }
                }

                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                try {
                    Thread.sleep(500 * i);
                } catch (InterruptedException ex) {
                }

                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        // current is replaced even when every attempt failed, and scanLocalFiles then works on the
        // empty set.
        this.current = ret;
        return scanLocalFiles();
    }
}
