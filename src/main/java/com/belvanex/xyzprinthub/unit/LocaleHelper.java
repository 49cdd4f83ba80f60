/*
 * Maps the device locale to the region and language codes sent to web APIs. On Android N and
 * later, the banner codes come from string resources chosen by the resource system. On older
 * versions, a chain of Locale comparisons picks them, falling back to US English.
 * getWebApiV2Language always uses its comparison chain, and the last method adds tracking query
 * parameters to a share link.
 */
package com.belvanex.xyzprinthub.unit;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.belvanex.xyzprinthub.R;

import java.util.Locale;

public class LocaleHelper {
	/**
	 * The Traditional Chinese language paired with country HK, so Hong Kong locales map the same
	 * way as Taiwan.
	 */
	private final static Locale HK = new Locale(Locale.TRADITIONAL_CHINESE.getLanguage(),"HK");
    private final static Locale ES = new Locale("es");
    private final static Locale TH = new Locale("th");

	public static String getSoftwareBannerWebApiRegion(Context context){
        Log.d("Locale", "[getSoftwareBannerWebApiRegion] "+Locale.getDefault().toString());
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources resources = context.getResources();
            return resources.getString(R.string.software_banner_region);
        }
        else {
            // These first branches use full Locale equality, so zh_TW and zh_HK match but a bare
            // zh with no country falls through to "en".
            if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)|| Locale.getDefault().equals(HK)) {
                return "tw";
            } else if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
                return "cn";
            } else if (Locale.getDefault().equals(Locale.US)) {
                return "en";
            } else if (Locale.getDefault().equals(Locale.UK)) {
                return "eu";
            } else if(Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
                return "jp";
            } else if(Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())) {
                return "kr";
            } else if (Locale.getDefault().getLanguage().equals(Locale.GERMANY.getLanguage())) {
                return "eu";
            } else if (Locale.getDefault().getLanguage().equals(Locale.FRANCE.getLanguage())) {
                return "eu";
            } else if (Locale.getDefault().getLanguage().equals(Locale.ITALIAN.getLanguage())) {
                return "eu";
            } else if(Locale.getDefault().getLanguage().equals(ES.getLanguage())) {
                return "eu";
            } else {
                return "en";
            }
        }
	}

    public static String getSoftwareBannerTargetLanguage(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources resources = context.getResources();
            return resources.getString(R.string.software_banner_lang);
        } else {
            // Uses the same branch order as getSoftwareBannerWebApiRegion and returns region and
            // language joined, e.g. de_AT gives "eu_de".
            if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)|| Locale.getDefault().equals(HK)) {
                return "tw_zh_tw";
            } else if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
                return "cn_zh_cn";
            } else if (Locale.getDefault().equals(Locale.US)) {
                return "us_en";
            } else if (Locale.getDefault().equals(Locale.UK)) {
                return "eu_en";
            } else if(Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
                return "jp_ja";
            } else if(Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())) {
                return "kr_ko";
            } else if (Locale.getDefault().getLanguage().equals(Locale.GERMANY.getLanguage())) {
                return "eu_de";
            } else if (Locale.getDefault().getLanguage().equals(Locale.FRANCE.getLanguage())) {
                return "eu_fr";
            } else if (Locale.getDefault().getLanguage().equals(Locale.ITALIAN.getLanguage())) {
                return "eu_it";
            } else if(Locale.getDefault().getLanguage().equals(ES.getLanguage())) {
                return "eu_es";
            } else {
                return "us_en";
            }
        }
    }

    public static String getWebApiV2Language() {
        // Matching checks whether the locale string contains the country code, so zh_TW and
        // zh_Hant_TW both give "zh-TW". Order matters: es_US contains "US" and returns "en-US"
        // before the Spanish branch is reached.
        if (Locale.getDefault().toString().contains(Locale.TRADITIONAL_CHINESE.getCountry())|| Locale.getDefault().toString().contains(HK.getCountry())) {
            return "zh-TW";
        } else if (Locale.getDefault().toString().contains(Locale.SIMPLIFIED_CHINESE.getCountry())) {
            return "zh-CN";
        } else if (Locale.getDefault().toString().contains(Locale.US.getCountry())) {
            return "en-US";
        } else if (Locale.getDefault().toString().contains(Locale.UK.getCountry())) {
            return "en-GB";
        } else if(Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            return "ja-JP";
        } else if(Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())) {
            return "ko-KR";
        } else if(Locale.getDefault().getLanguage().equals(TH.getLanguage())) {
            return "th-TH";
        } else if (Locale.getDefault().getLanguage().equals(Locale.GERMANY.getLanguage())) {
            return "de-DE";
        } else if (Locale.getDefault().getLanguage().equals(Locale.FRANCE.getLanguage())) {
            return "fr-FR";
        } else if (Locale.getDefault().getLanguage().equals(Locale.ITALIAN.getLanguage())) {
            return "it-IT";
        } else if(Locale.getDefault().getLanguage().equals(ES.getLanguage())) {
            return "es-ES";
        } else {
            return "en-US";
        }
    }

    public static String get3DGalleryShareUrlWithGATag(String domain,String id,String campaign){
	    // id is appended directly after domain, so domain must end with its own separator. The id
	    // also appears inside the source tag, and none of the values are URL-encoded.
	    return domain+id+"?utm_source=XYZgallery-android-id_"+id+"&utm_campaign="+campaign;
    }
}
