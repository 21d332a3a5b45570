/*
 * Maps numeric camera product ids to display names and internal codenames using fixed switch
 * tables covering ids 1–4 and 10–16. getProductName and getProductCodename take the id directly,
 * while getProductNameFromCode first converts a product string through
 * CameraPrefs.getCameraSetting and then uses its own table. Unlisted ids fall back to "GoPro Hero"
 * for names and "Unknown" for codenames.
 */
package com.obnebex.gopro.recording;

import com.obnebex.gopro.connection.CameraPrefs;

public final class ProductNames {
    public static String getProductName(int productId) {
        switch (productId) {
            case 1:
                return "Hero 2";
            case 2:
                return "Hero 3 White";
            case 3:
                return "Hero 3 Silver";
            case 4:
                return "Hero 3 Black";

            case 10:
                return "Hero 3+ Silver";
            case 11:
                return "Hero 3+ Black";
            case 12:
                return "Hero 4 Silver";
            case 13:
                return "Hero 4 Black";
            case 14:
            case 15:
            case 16:
                return "Hero 4";

            default:
                return "GoPro Hero";
        }
    }

    public static String getProductNameFromCode(String product) {
        // This table matches getProductName except for id 16, so a model added to one of them also
        // has to be added here.
        switch (CameraPrefs.getCameraSetting(product)) {
            case 1:
                return "Hero 2";
            case 2:
                return "Hero 3 White";
            case 3:
                return "Hero 3 Silver";
            case 4:
                return "Hero 3 Black";

            case 10:
                return "Hero 3+ Silver";
            case 11:
                return "Hero 3+ Black";
            case 12:
                return "Hero 4 Silver";
            case 13:
                return "Hero 4 Black";
            case 14:
            case 15:
                return "Hero 4";
            // Here 16 yields "Hero 4 Session", whereas getProductName returns plain "Hero 4" for
            // the same id.
            case 16:
                return "Hero 4 Session";

            default:
                return "GoPro Hero";
        }
    }

    public static String getProductCodename(int productId) {
        switch (productId) {
            case 1:
                return "Hero 2";
            case 2:
                return "Hero 3 White (SHORES)";
            case 3:
                return "Hero 3 Silver (BLACKS)";
            case 4:
                return "Hero 3 Black (TODOS)";

            case 10:
                return "Hero 3+ Silver (ULUWATU)";
            case 11:
                return "Hero 3+ Black (BAWA)";

            case 12:
                return "Hero 4 Silver (BACKDOOR)";
            case 13:
                return "Hero 4 Black (PIPE)";
            case 14:
                return "Hero 4 Bolinas";
            case 15:
                return "Hero 4 Haleiwa";
            case 16:
                return "Hero 4 Rocky Point";

            // Ids 5–9 are unlisted as well and end up here.
            default:
                return "Unknown";
        }
    }
}
