/*
 * Builds camera media items from media-list values and expands multishot items into their single
 * photos. Fields are set through the with methods, and build chooses the item class from the type,
 * then calls populateItem to fill the shared fields and derive folder and file ids from the names.
 * Builder fields carry over between builds until reset is called. The static methods use no
 * builder state: listPhotos walks a multishot item's index range, and createPhotoFromBurst
 * rebuilds each photo's name, size share and optional local path.
 */
package com.obnebex.gopro.media.gateway;

import android.text.TextUtils;

import com.obnebex.common.log.Logger;
import com.obnebex.common.media.FileUtils;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.MultishotMediaItem;
import com.obnebex.gopro.model.media.PhotoMediaItem;
import com.obnebex.gopro.model.media.VideoMediaItem;
import com.obnebex.gopro.recording.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MediaItemFactory {
	private static final Logger LOG = Logger.create(MediaItemFactory.class.getSimpleName());

	private long created = -1;

	private String folder = null;

	private long highResFileSize = -1;

	private long lowResFileSize = -1;

	private String fileName = null;

	private int startIdx = -1;

	private int folderId = -1;

	private int groupId = -1;

	private int endIdx = -1;

	private boolean hasLrv = true;

	private Set<Integer> missingItems = new HashSet<Integer>();

	private MediaType type = MediaType.Undefined;

	/**
	 * The camera path becomes /folder/fileName. A low-res size of -1 becomes 216000, and created
	 * is given in seconds and stored in milliseconds. A burst whose file name has a left or right
	 * side is retyped as Timelapse.
	 */
	private static CameraMediaItem populateItem(CameraMediaItem ret, String fileName, String folder, long highResSize, long lowResSize, long createdSeconds) {
		ret.setFilePathOnCamera(buildPath(folder, fileName));
		ret.setFolder(folder);
		ret.setFolderId(parseFolderId(folder));
		ret.setFileName(fileName);
		ret.setFileId(parseFileId(fileName));
		ret.setLowResFileSize(lowResSize == -1 ? 216000 : lowResSize);
		ret.setHighResFileSize(highResSize);
		ret.setCreated(new Date(createdSeconds * 1000));
		ret.set3dPosition(MediaListParser.parseSide(fileName));
		if (ret.get3dPosition() != Side.None && ret.getType() == MediaType.Burst) {
			ret.setType(MediaType.Timelapse);
		}

		return ret;
	}

	public static PhotoMediaItem createPhotoFromBurst(MultishotMediaItem src, int index, boolean local) {
		long lastModified = src.getCreated().getTime() / 1000;
		String fileName;

		Side s = MediaListParser.parseSide(src.getFileName());

		PhotoMediaItem pi = new PhotoMediaItem();
		pi.setGroupId(src.getGroupId());
		// Sizes are split evenly over endIdx - startIdx + 1 photos, so 30000000 bytes over indices
		// 1 to 10 gives 3000000 each.
		long fileSize = src.getHighResFileSize() / (src.getEndIdx() - src.getStartIdx() + 1);
		long lowResFileSize = src.getLowResFileSize() / (src.getEndIdx() - src.getStartIdx() + 1);
		// index is an offset from startIdx, so start 1 and index 4 give file 5; with a left side
		// and group 12 the name is L0120005.JPG.
		fileName = formatFileName(s, src.getGroupId(), src.getStartIdx() + index);
		pi = (PhotoMediaItem) populateItem(pi, fileName, src.getFolder(), fileSize, lowResFileSize, lastModified);

		if (local) pi.setFilePathOnPhone(FileUtils.buildPath(src.getStorageLocation(), pi.getFileName(), DefaultMediaGateway.getStorageFolder(pi)));

		return pi;
	}


	/**
	 * The prefix is L, R or G by side, followed by the group in three digits and the index in
	 * four.
	 */
	private static String formatFileName(Side s, int group, int i) {
		String fileName;
		switch (s) {
			case Left:
				fileName = String.format(Locale.US, "L%03d%04d.JPG", group, i);
				break;
			case Right:
				fileName = String.format(Locale.US, "R%03d%04d.JPG", group, i);
				break;
			default:
				fileName = String.format(Locale.US, "G%03d%04d.JPG", group, i);
				break;
		}
		return fileName;
	}

	public static String formatGroupId(MultishotMediaItem src) {
		return String.format(Locale.US, "G%03d", src.getGroupId());
	}

	public static String formatGroupId(PhotoMediaItem src) {
		return String.format(Locale.US, "G%03d", src.getGroupId());
	}

	private static String buildPath(String folder, String fileName) {
		return "/" + folder + "/" + fileName;
	}

	/**
	 * Offsets run from 0 to endIdx - startIdx inclusive, and those in getMissingItems are skipped,
	 * so start 1, end 3 and missing {1} yield files 1 and 3. These are offsets, not the file ids
	 * kept in the local missing set.
	 */
	public static List<PhotoMediaItem> listPhotos(MultishotMediaItem src, boolean local) {
		List<PhotoMediaItem> ret = new ArrayList<PhotoMediaItem>();

		for (int i = 0; i <= (src.getEndIdx() - src.getStartIdx()); i++) {
			if (!src.getMissingItems().contains(i)) {
				ret.add(createPhotoFromBurst(src, i, local));
			}
		}

		return ret;
	}

	public static List<PhotoMediaItem> getPhotos(MultishotMediaItem src) {
		return listPhotos(src, false);
	}

	private static int parseFileId(String value) {
		int ret = -1;
		// The file id is the last four characters before the last dot, so GOPR0123.JPG gives 123.
		// A name with no dot, or with four or fewer characters before it, logs a warning and gives
		// -1; other parse failures fall back to -1.
		if (value != null && !value.isEmpty() && value.contains(".")) {
			String name = value.substring(0, value.lastIndexOf("."));
			if (name.length() > 4) {
				ret = TimeUtils.parseIntOrDefault(name.substring(name.length() - 4), -1);
			} else {
				LOG.warn("Invalid filename: " + value);
			}
		} else {
			LOG.warn("Invalid filename: " + value);
		}

		return ret;
	}

	private static int parseFolderId(String value) {
		// Only the first three characters are parsed, so 100GOPRO gives 100; null, empty or
		// shorter names give -1.
		if (!TextUtils.isEmpty(value) && value.length() >= 4) {
			return TimeUtils.parseIntOrDefault(value.substring(0, 3), -1);
		}

		return -1;
	}

	public MediaItemFactory withStartIdx(int idx) {
		this.startIdx = idx;
		return this;
	}

	public MediaItemFactory withCreated(long created) {
		this.created = created;
		return this;
	}

	public MediaItemFactory withType(MediaType type) {
		this.type = type;
		return this;
	}

	public MediaItemFactory withFolder(String folder) {
		this.folder = folder;
		this.folderId = parseFolderId(folder);

		return this;
	}

	public MediaItemFactory withHasLrv(boolean val) {
		this.hasLrv = val;
		return this;
	}

	public CameraMediaItem build() {
		CameraMediaItem ret = null;
		String fileName;

		// Photo and multishot items start with a 216000 low-res size. Video builds its .lrv path
		// by replacing the last four characters of /folder/fileName. Undefined creates nothing, so
		// build returns null.
		switch (type) {
			case Photo:
				ret = new PhotoMediaItem();
				ret.setLowResFileSize(216000);
				break;
			case Video:
				ret = new VideoMediaItem();
				VideoMediaItem vi = (VideoMediaItem) ret;
				vi.setHasLrv(hasLrv);
				ret.setLowResFileSize(lowResFileSize);

				fileName = buildPath(folder, this.fileName);

				vi.setHighResVideoPath(fileName);
				vi.setLowResVideoPath(fileName.substring(0, fileName.length() - ".mp4".length()) + ".lrv");
				break;

			case Burst:
			case Timelapse:
			case Continuous:
			case PhotoAndVideo:
				ret = new MultishotMediaItem();
				ret.setLowResFileSize(216000);
				ret.setType(type);
				((MultishotMediaItem)ret).setGroupId(groupId);
				((MultishotMediaItem)ret).setMissingItems(missingItems);
				((MultishotMediaItem)ret).setStartIdx(startIdx);
				((MultishotMediaItem)ret).setEndIdx(endIdx);
		}

		// populateItem runs after the type-specific setup and sets the low-res size again, so a
		// builder value of -1 ends as 216000.
		if (ret != null) populateItem(ret, this.fileName, this.folder, this.highResFileSize, this.lowResFileSize, this.created);

		return ret;
	}

	public MediaItemFactory withGroupId(int groupId) {
		this.groupId = groupId;
		return this;
	}

	public MediaItemFactory withHighResFileSize(long fileSize) {
		this.highResFileSize = fileSize;
		return this;
	}

	public MediaItemFactory withFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	/**
	 * type is not reset and keeps its last value; missingItems is cleared in place rather than
	 * replaced.
	 */
	public void reset() {
		groupId = -1;
		folderId = -1;
		highResFileSize = -1;
		lowResFileSize = -1;
		startIdx = -1;
		endIdx = -1;
		created = -1;
		hasLrv = true;
		missingItems.clear();
		fileName = null;
		folder = null;
	}

	public MediaItemFactory withEndIdx(int idx) {
		endIdx = idx;

		return this;
	}

	public MediaItemFactory withLowResFileSize(long fileSize) {
		this.lowResFileSize = fileSize;
		return this;
	}

	public MediaItemFactory withMissingItem(int i) {
		missingItems.add(i);
		return this;
	}
}
