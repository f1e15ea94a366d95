/*
 * Dispatches popup-menu picks for the gallery fragment, with menuKind saying which menu is being
 * handled. Kind 0 starts a folder or create-document picker, each with its own request code, so
 * the fragment's activity result can tell which save was requested. Kind 1 shares the fragment's
 * selectedUris, either directly through a chooser or through a ShareExportTask. Kind 2 stores a
 * sort_order preference and re-sorts the adapter's list in place. Other kinds flip sortAscending,
 * keep the two options-menu checks in step and restart the fragment's loader. Every branch returns
 * true.
 */
package app.gallery;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;

import com.calroren.mycamera3.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.appcompat.widget.PopupMenu;
import prefs.AppPrefs;

public final class MenuItemListener implements PopupMenu.OnMenuItemClickListener {

    private final GalleryFragment fragment;
    /**
     * 0 is the save menu, 1 the share menu, 2 the sort-order menu, and any other value the
     * ascending/descending menu.
     */
    private final int menuKind;

    public MenuItemListener(GalleryFragment fragment, int menuKind) {
        this.menuKind = menuKind;
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuKind) {
            case 0: {
                switch (menuItem.getItemId()) {
                    case R.id.menu_save_sd: {
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                        intent.addFlags(66);
                        intent.putExtra("android.provider.extra.INITIAL_URI",
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Asks the user to pick a folder, and the result reaches the fragment with
                        // request code 1243.
                        fragment.startActivityForResult(intent, 1243);
                        break;
                    }
                    case R.id.menu_save_custom: {
                        // The suggested file name is the display name of the first selected URI,
                        // so selectedUris must not be empty here.
                        String title = com.calroren.mycamera3.FileUtils.displayName(fragment.requireContext(), (Uri) fragment.selectedUris.get(0));
                        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("image/jpeg");
                        intent.putExtra("android.intent.extra.TITLE", title);
                        intent.putExtra("android.provider.extra.INITIAL_URI",
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Code 1241 marks a save into one new JPEG document that the user names.
                        fragment.startActivityForResult(intent, 1241);
                        break;
                    }
                    case R.id.menu_save_as_image: {
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                        intent.addFlags(66);
                        intent.putExtra("android.provider.extra.INITIAL_URI",
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // This is the same folder picker as menu_save_sd, told apart only by
                        // request code 1242.
                        fragment.startActivityForResult(intent, 1242);
                        break;
                    }
                    case R.id.menu_save_as_pdf: {
                        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("application/pdf");
                        intent.putExtra("android.intent.extra.TITLE", "Images");
                        intent.putExtra("android.provider.extra.INITIAL_URI",
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // The PDF (1245) and ZIP (1244) pickers both create a document suggested
                        // as Images.
                        fragment.startActivityForResult(intent, 1245);
                        break;
                    }
                    case R.id.menu_save_as_zip: {
                        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("application/zip");
                        intent.putExtra("android.intent.extra.TITLE", "Images");
                        intent.putExtra("android.provider.extra.INITIAL_URI",
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        fragment.startActivityForResult(intent, 1244);
                        break;
                    }
                }
                return true;
            }
            case 1: {
                switch (menuItem.getItemId()) {
                    case R.id.menu_share_single: {
                        ArrayList list = new ArrayList();
                        int index = 1;
                        for (Uri uri : (ArrayList<Uri>) fragment.selectedUris) {
                            // Each selected image is copied by shareCopy as Image_1, Image_2 and
                            // so on, in the order of selectedUris. The returned URIs are what gets
                            // shared.
                            list.add(com.calroren.mycamera3.FileUtils.shareCopy(fragment.requireContext(), uri, "Image_" + index));
                            index++;
                        }
                        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                        intent.setType("image/jpeg");
                        intent.addFlags(1);
                        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", list);
                        ClipData data = ClipData.newUri(fragment.requireContext().getContentResolver(),
                                fragment.requireContext().getString(R.string.send_to), (Uri) list.get(0));
                        if (list.size() > 1) {
                            for (int i = 1; i < list.size(); i++)
                                data.addItem(new ClipData.Item((Uri) list.get(i)));
                        }
                        intent.setClipData(data);
                        fragment.startActivity(Intent.createChooser(intent, fragment.requireContext().getString(R.string.send_to)));
                        break;
                    }
                    case R.id.menu_share_saved: {
                        // Both saved-share options pass the same selectedUris to ShareExportTask,
                        // differing only in its mode argument.
                        new ShareExportTask(fragment, fragment.selectedUris, 0).execute(new Void[0]);
                        break;
                    }
                    case R.id.menu_share_saved_to: {
                        new ShareExportTask(fragment, fragment.selectedUris, 1).execute(new Void[0]);
                        break;
                    }
                }
                return true;
            }
            case 2: {
                switch (menuItem.getItemId()) {
                    case R.id.menu_sort_date: {
                        SharedPreferences.Editor edit = AppPrefs.getPrefs(fragment.requireContext()).edit();
                        edit.putInt("sort_order", 0);
                        // commit writes the preference before returning, and the read below sees
                        // the new value.
                        edit.commit();

                        break;
                    }
                    case R.id.menu_sort_name: {
                        SharedPreferences.Editor edit = AppPrefs.getPrefs(fragment.requireContext()).edit();
                        edit.putInt("sort_order", 1);
                        edit.commit();

                        break;
                    }
                }

                // Re-sort the adapter items by the stored order
                MediaAdapter adapter = fragment.adapter;
                Context context = fragment.requireContext();
                List items = adapter.items;
                // The stored order is read back even when neither sort item was picked, so the
                // list is always re-sorted, defaulting to 0.
                int sortOrder = AppPrefs.getPrefs(context).getInt("sort_order", 0);
                // Sorts in place, and because the adapter shares this list, notifyDataSetChanged
                // redraws the grid in the new order.
                Collections.sort(items, new DateModifiedComparator(sortOrder));
                adapter.notifyDataSetChanged();
                return true;
            }
            default: {
                switch (menuItem.getItemId()) {
                    case R.id.menu_gallery_asc: {
                        // Acting only on a real change means picking the order that is already
                        // active does not restart the loader.
                        if (!fragment.sortAscending) {
                            fragment.sortAscending = true;
                            menuItem.setChecked(true);

                            // Both options-menu items are set explicitly, so exactly one of
                            // ascending and descending stays checked. optionsMenu must not be null
                            // here.
                            fragment.optionsMenu.findItem(R.id.menu_gallery_asc).setChecked(true);
                            fragment.optionsMenu.findItem(R.id.menu_gallery_desc).setChecked(false);
                            fragment.restartLoader();
                        }

                        break;
                    }
                    case R.id.menu_gallery_desc: {
                        // This mirrors the ascending case: nothing happens unless the order
                        // actually changes.
                        if (fragment.sortAscending) {
                            fragment.sortAscending = false;
                            menuItem.setChecked(true);

                            fragment.optionsMenu.findItem(R.id.menu_gallery_desc).setChecked(true);
                            fragment.optionsMenu.findItem(R.id.menu_gallery_asc).setChecked(false);
                            fragment.restartLoader();
                        }

                        break;
                    }
                }
                return true;
            }
        }
    }

}
