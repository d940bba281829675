/*
 * Shows one category's templates from TemplateDatabase in a two-column RecyclerView, which
 * loadTemplates rebuilds each time it runs. The fragment implements the adapter's click callbacks
 * itself. A tap checks the "Paid" flag against the purchase state and starts either
 * PremiumActivity or PosterActivity. A long tap can delete a user template. The templates list is
 * shared by the adapter and the delete handler, which removes the entry from the list and notifies
 * the adapter at the same position.
 */
package app.ui;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

import app.database.Template;
import app.database.TemplateDatabase;
import app.media.AppUtils;

import com.dalsarix.invitationmaker2.R;
import com.dalsarix.invitationmaker2.main.NpaGridLayoutManager;
import com.dalsarix.invitationmaker2.main.PosterActivity;
import com.dalsarix.invitationmaker2.main.PremiumActivity;

import java.io.File;
import java.util.List;

import ui.adapters.TemplateGridAdapter;

/**
 * One page of the template browser: the templates of the category in the "categoryName" argument,
 * two to a row. "MY_TEMP" lists the user's saved templates (TYPE 'USER'), newest first; the other
 * categories list the bundled ones in their display order. A tap opens the template in the editor
 * (a "Paid" one only after a purchase);
 * a long tap on one of the user's own offers to delete it.
 */
public class TemplateFragment extends Fragment implements TemplateGridAdapter.OnTemplateClickListener {
    private String categoryName;
    private RecyclerView templateGrid;
    private List<Template> templates;

    /**
     * The public no-argument constructor lets the system recreate the fragment, so the category
     * comes from the arguments instead.
     */
    public TemplateFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_template, container, false);
        // Without arguments, the page falls back to MY_TEMP.
        categoryName = getArguments() != null ? getArguments().getString("categoryName") : "MY_TEMP";
        templateGrid = view.findViewById(R.id.template_grid);
        templateGrid.setLayoutManager(new NpaGridLayoutManager(getActivity(), 2));
        // Runs after templateGrid is assigned, since loadTemplates returns early while it is null.
        loadTemplates();
        return view;
    }

    /**
     * Reads the category's templates from the database again and shows them. Does nothing before
     * the page has its view.
     */
    public void loadTemplates() {
        if (templateGrid == null)
            return;
        TemplateDatabase db = TemplateDatabase.getInstance(getActivity());
        // MY_TEMP reads TYPE USER in descending order. Any other category name is used as the type
        // itself.
        templates = isUserCategory() ? db.getTemplatesByTypeDescending("USER") : db.getTemplatesByType(categoryName);
        // Rows are half the screen width high: square cells in the two columns.
        TemplateGridAdapter adapter = new TemplateGridAdapter(getActivity(), templates, categoryName,
                AppUtils.getScreenWidth(getActivity()));
        adapter.setListener(this);
        templateGrid.setAdapter(adapter);
    }

    private boolean isUserCategory() {
        return "MY_TEMP".equals(categoryName);
    }

    /** A "Paid" template, while nothing is purchased, opens the premium screen instead. */
    @Override
    public void onTemplateClick(int position, Template t) {
        // isPurchased is checked on every tap, so a purchase made in the meantime unlocks paid
        // templates at once.
        if ("Paid".equals(t.getFreePaid()) && !AppUtils.isPurchased(getActivity())) {
            Intent premium = new Intent(getActivity(), PremiumActivity.class);
            premium.putExtra("rewardedDialog", "noDialog");
            startActivity(premium);
            return;
        }
        Intent intent = new Intent(getActivity(), PosterActivity.class);
        intent.putExtra("templateId", t.getId());
        // The editor gets the category name along with the id, so the user's own templates arrive
        // as MY_TEMP.
        intent.putExtra("Temp_Type", categoryName);
        startActivity(intent);
    }

    /**
     * The user's own template can be deleted, after a confirmation: its rows and its thumbnail
     * file go.
     */
    @Override
    public void onTemplateLongClick(final int position, final Template t) {
        // Returns before any dialog is built, so bundled templates get no response to a long tap.
        if (!isUserCategory())
            return;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_confirm);
        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel closes the dialog without touching the database.
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The thumbnail and the list entry are removed only when the database reports a
                // deletion. Otherwise the grid stays as it is.
                if (TemplateDatabase.getInstance(getActivity()).deleteTemplate(t.getId())) {
                    // File.delete returns false instead of throwing for a missing thumbnail, so
                    // the row is still removed afterwards.
                    new File(t.getThumbUri()).delete();
                    // The list and the adapter are updated at the same index so they stay in step.
                    // Removing index 2 of 5 shifts the last two items up by one.
                    templates.remove(position);
                    templateGrid.getAdapter().notifyItemRemoved(position);
                }
            }
        });
        dialog.show();
    }
}
