/*
 * Fills a model-details layout with the description, the three dimensions and the first print
 * suggestion. Callers chain setArguments, and optionally setPrintSuggestionArguments, before the
 * fragment is shown. On a first creation, onCreateView reads the GalleryModelDetail and caches
 * every shown value in a string field. After the system recreates the fragment, it reads those
 * strings back from the Bundle that onSaveInstanceState wrote under keys named after the fields.
 * These eleven strings are the only state that carries over, because the model object itself is
 * never saved.
 */
package com.belvanex.xyzprinthub.app.modelDetail.modelDetailFragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.webapi.json.gallery.GalleryModelDetail;
import com.belvanex.xyzprinthub.webapi.json.gallery.PrintConfig;

import java.util.List;

public class ModelInfoDetail extends Fragment {

    /**
     * The cached display values are written by the first-creation path, saved by
     * onSaveInstanceState and read back by the restore path. Any value never set stays null
     * through all three.
     */
    String mModelDescription;
    String mModelLength;
    String mModelWidth;
    String mModelHeight;
    String mModelShells;
    String mModelDensity;
    String mModelResolution;
    String mModelSpeed;
    String mModelSupports;
    String mModelRaft;
    String mModelPrintTime;
    private List<PrintConfig> mPrintConfigs;
    private GalleryModelDetail mModel;
    private View detailFragment;


    /**
     * An overload, not Fragment.setArguments(Bundle). It only stores the model in a field and
     * returns this for chaining. Nothing goes into the arguments Bundle, so a fragment rebuilt by
     * the system starts with mModel null.
     */
    public ModelInfoDetail setArguments(GalleryModelDetail detail) {
        mModel = detail;
        return this;
    }


    /**
     * onCreateView replaces this list with mModel.printConfigs before reading it whenever a model
     * is set. A list passed here alone is therefore not shown.
     */
    public ModelInfoDetail setPrintSuggestionArguments(List<PrintConfig> configs) {
        mPrintConfigs = configs;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        detailFragment = inflater.inflate(R.layout.fragment_model_info_detail, container, false);

        // A null Bundle means a first creation, so values come from mModel. Otherwise they come
        // only from the saved strings.
        if (savedInstanceState == null) {
            // With no model set on a first creation, the layout is returned as inflated and every
            // cached field stays null.
            if (mModel != null) {
                mModelDescription = mModel.description;
                // isEmpty is called directly, so the description must be non-null. An empty one is
                // replaced by the no-description string resource.
                if (!mModel.description.isEmpty()) {
                    mModelDescription = mModel.description;
                } else {
                    mModelDescription = getString(R.string.no_description_model);
                }
                // The two-argument Html.fromHtml with a mode flag exists only from API 24 (N);
                // older devices use the one-argument form. Either way the description is parsed as
                // HTML and shown as styled text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ((TextView) detailFragment.findViewById(R.id.descriptionValue)).setText(Html.fromHtml(mModelDescription, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    ((TextView) detailFragment.findViewById(R.id.descriptionValue)).setText(Html.fromHtml(mModelDescription));
                }

                mModelLength = mModel.modelLength;
                mModelWidth = mModel.modelWidth;
                mModelHeight = mModel.modelHeight;

                // A present dimension is shown as the number, a space and the millimeter string;
                // for example, a length of "20" is shown as "20" followed by " " and the unit. A
                // null dimension shows the unit string alone. The cached field keeps only the raw
                // number, or null.
                if (mModelLength != null) {
                    ((TextView) detailFragment.findViewById(R.id.modelLengthValue)).setText(mModelLength + " " + getResources().getString(R.string.millimeter));
                } else {
                    ((TextView) detailFragment.findViewById(R.id.modelLengthValue)).setText(getResources().getString(R.string.millimeter));
                }
                if (mModelWidth != null) {
                    ((TextView) detailFragment.findViewById(R.id.modelWidthValue)).setText(mModelWidth + " " + getResources().getString(R.string.millimeter));
                } else {
                    ((TextView) detailFragment.findViewById(R.id.modelWidthValue)).setText(getResources().getString(R.string.millimeter));
                }
                if (mModelHeight != null) {
                    ((TextView) detailFragment.findViewById(R.id.modelHeightValue)).setText(mModelHeight + " " + getResources().getString(R.string.millimeter));
                } else {
                    ((TextView) detailFragment.findViewById(R.id.modelHeightValue)).setText(getResources().getString(R.string.millimeter));
                }
                // Routed through the setter so mPrintConfigs holds the model's own list. Only the
                // first entry is displayed. A null or empty list leaves every print field null and
                // its view as inflated.
                setPrintSuggestionArguments(mModel.printConfigs);
                if (mPrintConfigs != null && mPrintConfigs.size() > 0) {
                    PrintConfig temp = mPrintConfigs.get(0);
                    // These are cached before display so onSaveInstanceState can store them. They
                    // are shown exactly as received, with no unit added.
                    mModelShells = temp.shell;
                    mModelDensity = temp.density;
                    mModelSpeed = temp.speed;
                    mModelSupports = temp.support;
                    mModelRaft = temp.raft;

                    ((TextView) detailFragment.findViewById(R.id.modelShellValue)).setText(temp.shell);
                    ((TextView) detailFragment.findViewById(R.id.modelDensityValue)).setText(temp.density);

                    // Layer height is displayed as the resolution. When it is null, both the view
                    // and the cached value are the unit string alone. When it is present, only the
                    // number is cached and the unit is appended for display.
                    if (temp.layerHeight == null) {
                        mModelResolution = getString(R.string.millimeter);
                        ((TextView) detailFragment.findViewById(R.id.modelResolutionValue)).setText(getResources().getString(R.string.millimeter));
                    } else {
                        mModelResolution = temp.layerHeight;
                        ((TextView) detailFragment.findViewById(R.id.modelResolutionValue)).setText(temp.layerHeight + " " + getResources().getString(R.string.millimeter));
                    }

                    ((TextView) detailFragment.findViewById(R.id.modelSpeedValue)).setText(temp.speed);
                    ((TextView) detailFragment.findViewById(R.id.modelSupportValue)).setText(temp.support);
                    ((TextView) detailFragment.findViewById(R.id.modelRaftValue)).setText(temp.raft);

                    // A cost time of "0:0:0" is handled like a missing one: the no-suggestion
                    // string is shown and cached. Any other value, for example "1:30:0", is shown
                    // and cached verbatim.
                    if (temp.costTime == null || temp.costTime.equals("0:0:0")) {
                        mModelPrintTime = getString(R.string.no_suggestion);
                        ((TextView) detailFragment.findViewById(R.id.modelPrintTimeValue)).setText(getString(R.string.no_suggestion));
                    } else {
                        mModelPrintTime = temp.costTime;
                        ((TextView) detailFragment.findViewById(R.id.modelPrintTimeValue)).setText(temp.costTime);
                    }
                }

            }

        } else {
            // Each key must match the one written in onSaveInstanceState. The dimension strings
            // were cached without their unit, so the lines below append a space and the millimeter
            // string again when redrawing.
            mModelDescription = savedInstanceState.getString("mModelDescription");
            mModelLength = savedInstanceState.getString("mModelLength");
            mModelWidth = savedInstanceState.getString("mModelWidth");
            mModelHeight = savedInstanceState.getString("mModelHeight");
            mModelShells = savedInstanceState.getString("mModelShells");
            mModelDensity = savedInstanceState.getString("mModelDensity");
            mModelResolution = savedInstanceState.getString("mModelResolution");
            mModelSpeed = savedInstanceState.getString("mModelSpeed");
            mModelSupports = savedInstanceState.getString("mModelSupports");
            mModelRaft = savedInstanceState.getString("mModelRaft");
            mModelPrintTime = savedInstanceState.getString("mModelPrintTime");

            if (mModelDescription == null) {
                ((TextView) detailFragment.findViewById(R.id.descriptionValue)).setText(mModelDescription);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((TextView) detailFragment.findViewById(R.id.descriptionValue)).setText(Html.fromHtml(mModelDescription, Html.FROM_HTML_MODE_COMPACT));
            } else {
                ((TextView) detailFragment.findViewById(R.id.descriptionValue)).setText(Html.fromHtml(mModelDescription));
            }
            ((TextView) detailFragment.findViewById(R.id.modelLengthValue)).setText((mModelLength != null ? mModelLength + " " : "") + getResources().getString(R.string.millimeter));
            ((TextView) detailFragment.findViewById(R.id.modelWidthValue)).setText((mModelWidth != null ? mModelWidth + " " : "") + getResources().getString(R.string.millimeter));
            ((TextView) detailFragment.findViewById(R.id.modelHeightValue)).setText((mModelHeight != null ? mModelHeight + " " : "") + getResources().getString(R.string.millimeter));

            ((TextView) detailFragment.findViewById(R.id.modelShellValue)).setText(mModelShells);
            ((TextView) detailFragment.findViewById(R.id.modelDensityValue)).setText(mModelDensity);
            if (mModelResolution != null) {
                ((TextView) detailFragment.findViewById(R.id.modelResolutionValue)).setText(mModelResolution.equals(getString(R.string.millimeter)) ? mModelResolution : mModelResolution + " " + getResources().getString(R.string.millimeter));
            } else {
                ((TextView) detailFragment.findViewById(R.id.modelDensityValue)).setText(mModelResolution);
            }
            ((TextView) detailFragment.findViewById(R.id.modelSpeedValue)).setText(mModelSpeed);
            ((TextView) detailFragment.findViewById(R.id.modelSupportValue)).setText(mModelSupports);
            ((TextView) detailFragment.findViewById(R.id.modelRaftValue)).setText(mModelRaft);
            ((TextView) detailFragment.findViewById(R.id.modelPrintTimeValue)).setText(mModelPrintTime);
        }
        // The same inflated view is kept in detailFragment and returned to the host.
        return detailFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The superclass call is made first, and then all eleven strings are stored, including
        // nulls for values that were never set. This lets the restore path see the same state the
        // fresh path left.
        super.onSaveInstanceState(outState);
        outState.putString("mModelDescription", mModelDescription);
        outState.putString("mModelLength", mModelLength);
        outState.putString("mModelWidth", mModelWidth);
        outState.putString("mModelHeight", mModelHeight);
        outState.putString("mModelShells", mModelShells);
        outState.putString("mModelDensity", mModelDensity);
        outState.putString("mModelResolution", mModelResolution);
        outState.putString("mModelSpeed", mModelSpeed);
        outState.putString("mModelSupports", mModelSupports);
        outState.putString("mModelRaft", mModelRaft);
        outState.putString("mModelPrintTime", mModelPrintTime);
    }
}
