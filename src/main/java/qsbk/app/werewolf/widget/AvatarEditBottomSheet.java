/*
 * Shows a dialog anchored to the bottom of the screen with three buttons: take a photo, pick from
 * the album, or cancel. initView looks the buttons up in the layout, and initData attaches their
 * listeners, so initData must run after initView has set the fields. Every button dismisses the
 * dialog first. The photo and album buttons then hand off to the HeaderHelper given to the
 * constructor. The background is dimmed by half.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import qsbk.app.core.utils.HeaderHelper;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.werewolf.R;

/**
 * 修改头像的BottomSheet
 */
public class AvatarEditBottomSheet extends BaseDialog {
    private Button btTakePhoto;
    private Button btAlbum;
    private Button btCancel;
    /**
     * Never null-checked, so a null helper passed to the constructor throws on the first photo or
     * album click.
     */
    private HeaderHelper headerHelper;

    public AvatarEditBottomSheet(Context context, HeaderHelper helper) {
        super(context);
        headerHelper = helper;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_avatar_edit_bottomsheet;
    }

    @Override
    protected void initView() {
        btTakePhoto = (Button) findViewById(R.id.takephoto);
        btAlbum = (Button) findViewById(R.id.album);
        btCancel = (Button) findViewById(R.id.sheet_bt_cancel);
    }

    @Override
    protected void initData() {
        btTakePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Dismissing before the helper call closes the sheet whatever the helper then
                // starts.
                dismiss();
                headerHelper.getPicFromCapture();
            }
        });
        btAlbum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
                headerHelper.getPicFromContent();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected boolean cancelOutside() {
        // Returning false keeps taps outside the sheet from closing it, so the buttons are the way
        // out shown here.
        return false;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }
}
