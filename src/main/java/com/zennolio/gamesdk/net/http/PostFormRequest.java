/*
 * Request for form POSTs, built from a ready ParamsBean plus a list of file inputs.
 */
package com.zennolio.gamesdk.net.http;

import java.util.List;

public class PostFormRequest extends XxHttpRequest {
    // 上传的文件（表单以 urlencoded 方式提交，目前没有调用方添加文件）
    private List<PostFormBuilder.FileInput> files;

    public PostFormRequest(ParamsBean paramsBean, List<PostFormBuilder.FileInput> files) {
        super(paramsBean);
        this.files = files;
    }
}
