/*
 * Fragment screen for writing a weibo post with text and an optional photo, then sending it to the
 * server. The camera and gallery buttons start outside activities; their results come back through
 * onActivityResult, which decodes, compresses and previews the image and keeps it in weiboPhoto,
 * while the delete button clears both. Submitting needs a logged-in user and non-empty text, asks
 * for confirmation, and then posts the content (and the photo as Base64) through apiRequest, which
 * hands the response to submitDataCall. On a success result a broadcast is sent and the fragment
 * closes.
 */
package android.fly.com.flyoa.weibo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.myui.ImageButton;
import android.fly.com.flyoa.myui.MyDialog;
import android.fly.com.flyoa.myui.MyFragment;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

import org.json.JSONObject;

public class WeiboAdd extends MyFragment {
    ImageView tempImg = null;
    EditText weiboContentEditText = null;
    /**
     * Fixed file in the external storage root; openCapture and the camera branch of
     * onActivityResult must build the same path, because the second reads back what the camera
     * wrote there.
     */
    private static final String IMAGE_FILE_NAME = "weiboImage.jpg";//图片名称
    /**
     * The two request codes let onActivityResult tell a camera result from a gallery result.
     */
    private static final int CAMERA_REQUEST_CODE = 3002;//请求码相机
    private static final int IMAGE_REQUEST_CODE = 3001;//请求码相册
    /**
     * Last compressed photo picked; while null, submitWeibo sends no WeiboPhoto field.
     */
    private Bitmap weiboPhoto = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weibo_add, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setNavigationTitle("写微博");
        setBackButtonDefault();
        // The page's right-hand navigation button is shown and reused as the submit button.
        Button weiboAddBtn = (Button) findViewById(R.id.PageRightBtn);
        weiboAddBtn.setVisibility(View.VISIBLE);
        weiboAddBtn.setText("提交");
        weiboAddBtn.setTextColor(getResources().getColor(R.color.darkGrayColor));
        weiboAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitBtnClick();
            }
        });
        tempImg = (ImageView) findViewById(R.id.WeiboAdd_TempPhoto);
        weiboContentEditText = (EditText) findViewById(R.id.WeiboAdd_EditText);
        /**
         拍照
         */
        ImageButton weiboAddBtn_Photo = (ImageButton) findViewById(R.id.WeiboAdd_Btn_Photo);
        weiboAddBtn_Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCapture();
            }
        });
        /**
         相册
         */
        ImageButton weiboAddBtn_Album = (ImageButton) findViewById(R.id.WeiboAdd_Btn_Album);
        weiboAddBtn_Album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        /**
         删除图片
         */
        ImageButton weiboAddBtn_DelImg = (ImageButton) findViewById(R.id.WeiboAdd_Btn_DelImg);
        weiboAddBtn_DelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanWeiboPhoto();
            }
        });

        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        },500);
    }

    public void openCapture(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output file is only requested when an SD card is present; without one the camera
        // branch of onActivityResult shows an error instead of reading the file.
        if (myFunc.hasSdcard()){
            intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
        }
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, IMAGE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only a cancelled result is ignored; any other result code goes on to the switch.
        if(resultCode != Activity.RESULT_CANCELED){
            try {
                switch (requestCode){
                    case IMAGE_REQUEST_CODE:
                        // The gallery returns the picked image's URI in data; a null data throws
                        // here and ends up in the catch below.
                        Bitmap galleryPhoto = myFunc.getBitmapFromUri(myContext,data.getData(),true);
                        if(galleryPhoto != null){
                            // The compressed bitmap is both previewed and kept, so the upload
                            // sends the same reduced image the user sees.
                            galleryPhoto = myFunc.compress(galleryPhoto);
                            tempImg.setImageBitmap(galleryPhoto);
                            weiboPhoto = galleryPhoto;
                        }
                        break;
                    case CAMERA_REQUEST_CODE:
                        if (myFunc.hasSdcard()){
                            // Reads back the fixed file that openCapture asked the camera to
                            // write.
                            File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                            Bitmap capturePhoto = myFunc.getBitmapFromUri(myContext, Uri.fromFile(tempFile),true);
                            if(capturePhoto != null){
                                capturePhoto = myFunc.compress(capturePhoto);
                                tempImg.setImageBitmap(capturePhoto);
                                weiboPhoto = capturePhoto;
                            }
                        } else{
                            dropHUD.showFailText("未找到存储卡，无法存储照片！");
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Failures are only printed; the preview and weiboPhoto keep their previous
                // values.
                System.out.println(e);
            }
        }
    }

    public void submitBtnClick(){
        // When the user is not logged in, the tap does nothing.
        if(user.isLogin()){
            // Only zero length is rejected, so text made of spaces is submitted.
            if (weiboContentEditText.getText().length() == 0){
                dropHUD.showFailText("请输入微博内容！");
                weiboContentEditText.requestFocus();
            } else{
                new MyDialog.Builder(myContext)
                        .setTitle("操作提示").setMessage("确认提交？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The request is sent only after the user confirms with the positive
                        // button.
                        submitWeibo();
                    }
                }).create().show();
            }
        }
    }

    public void submitWeibo(){
        // Does nothing but show a HUD message when offline; a running loadingView also blocks the
        // request, so a second tap cannot post twice.
        if (myFunc.isEnableInternet(myContext) == false){
            dropHUD.showNoNetworkFail();
        } else if(loadingView.isStarting == false){
            // The token comes from the stored user detail and goes with the request.
            final ContentValues rowUser = user.detail();
            ContentValues requestDataDic = new ContentValues();
            requestDataDic.put("MainUrl", "https://203.0.113.10/");
            requestDataDic.put("LessUrl", "https://api.service.example/");
            requestDataDic.put("ScriptPath", "api/oa/weibo/WeiboAdd.php");
            requestDataDic.put("Token", rowUser.getAsString("Token"));
            requestDataDic.put("Content", weiboContentEditText.getText().toString());
            if (weiboPhoto != null){
                // The photo is sent as a Base64 string only when one is selected.
                requestDataDic.put("WeiboPhoto",myFunc.bitmapToBase64(weiboPhoto));
            }
            // The callback is named as a string that must match submitDataCall below; renaming one
            // without the other breaks the response handling.
            apiRequest.post(requestDataDic, "submitDataCall");
            // Started after the post; its isStarting flag is the busy check used above and cleared
            // in submitDataCall.
            loadingView.startAnimation();
        }
    }

    public void submitDataCall(ContentValues requestDataDic, final String returnText) {
        // All response handling, view updates included, runs through myHandler.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty response text is treated as a network failure.
                    if(returnText.length() != 0){
                        JSONObject jsonObject = new JSONObject(returnText);
                        // Result 1 means success, -1 drops the stored user and shows login again,
                        // and any other value shows the server's Message; without a Result key
                        // nothing is shown and only the loading stops.
                        if(jsonObject.has("Result")){
                            if(jsonObject.getInt("Result") == 1){
                                Intent intent = new Intent();
                                String broadcastWeiboAdd = "android.fly.com.flyoa.WeiboAdd";
                                intent.setAction(broadcastWeiboAdd);
                                intent.putExtra("Result", "Success");
                                intent.putExtra("ResultStr", returnText);
                                // Other screens listening for this action get the raw response
                                // before this fragment closes.
                                sendBroadcast(intent);
                                closeFragment();
                            } else if(jsonObject.getInt("Result") == -1){
                                user.clearUserDic();
                                user.checkLogin(fragmentManager);
                            } else{
                                dropHUD.showFailText(jsonObject.getString("Message"));
                            }
                        }
                    } else{
                        dropHUD.showNetworkFail();
                    }
                } catch (Exception e) {
                    System.out.println("submitDataCall Exception A:" + e);
                } finally {
                    // Stopping in finally clears the busy flag even after an exception, so later
                    // submissions are not blocked.
                    if (loadingView.isStarting == true) {
                        loadingView.stopAnimation();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears both the preview and the stored bitmap so the next submit sends no photo.
     */
    public void cleanWeiboPhoto(){
        tempImg.setImageBitmap(null);
        weiboPhoto = null;
    }

    /**
     * Removes the fragment tagged "WeiboAdd" with the bottom enter and exit animations; any
     * failure is swallowed.
     */
    public void removeWeiboAdd() {
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.bottom_enter, R.anim.bottom_exit);
            fragmentTransaction.remove(fragmentManager.findFragmentByTag("WeiboAdd"));
            fragmentTransaction.commit();
        } catch (Exception e) {
        }
    }

    @Override
    public void openByLinkUrl(JSONObject linkDic) {
        super.openByLinkUrl(linkDic);
    }
}
