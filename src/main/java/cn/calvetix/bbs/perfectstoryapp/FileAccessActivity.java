/*
 * Screen shown when the web page wants a file. One button returns result code 1 with no data. The
 * other opens the system picker for several images and returns their URIs with code 2. Both custom
 * codes differ from RESULT_OK and RESULT_CANCELED, so the caller can tell the two choices apart
 * from a plain cancel.
 */
package cn.calvetix.bbs.perfectstoryapp;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;

/**
 * 网页上传文件时的选择页面：拍照，或从相册多选图片
 */
public class FileAccessActivity extends AppCompatActivity {
    //返回给调用页面的结果码
    private static final int TAKE_PHOTO_RESULT_CODE = 1;
    private static final int MULTIGRAPH_RESULT_CODE = 2;

    /**
     * Request code for the picker. Request codes and result codes are separate spaces, so sharing
     * the value 1 with TAKE_PHOTO_RESULT_CODE causes no clash.
     */
    private static final int MULTIGRAPH_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_access);

        findViewById(R.id.takePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(TAKE_PHOTO_RESULT_CODE);
                finish();
            }
        });
        findViewById(R.id.multigraphAccess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(intent, "选择图片"), MULTIGRAPH_REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != MULTIGRAPH_REQUEST_CODE) {
            return;
        }
        // Worked example: picking two images fills ClipData with two items and gives a two-entry
        // list. A pick with neither ClipData nor data still returns code 2, with an empty list.
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            ClipData clipData = data.getClipData();
            if (clipData != null) {// 多选
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {// 单选
                uris.add(data.getData());
            }
            setResult(MULTIGRAPH_RESULT_CODE, new Intent().putParcelableArrayListExtra("multigraphAccessUris", uris));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
