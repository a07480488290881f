/*
 * Wraps the Qiniu SDK as a Spring service that uploads local files to a bucket and deletes objects
 * from it. The constructor builds one Configuration from the configured upload and
 * resource-management hosts. The Auth made from the access and secret keys is shared by the upload
 * token path and the BucketManager. Both operations catch QiniuException and only log it, so
 * callers never see a failure.
 */
package cn.selsatec.qiniuupload.service;

import com.qiniu.common.QiniuException;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.Region;
import com.qiniu.storage.UploadManager;
import com.qiniu.util.Auth;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class QiniuServiceImpl implements QiniuService {

    private static final Logger log = LoggerFactory.getLogger(QiniuServiceImpl.class);

    private final Auth auth;
    private final UploadManager uploadManager;
    private final BucketManager bucketManager;

    public QiniuServiceImpl(@Value("${qiniu.access-key}") String accessKey, @Value("${qiniu.secret-key}") String secretKey,
                            @Value("${qiniu.up-host}") String upHost, @Value("${qiniu.rs-host}") String rsHost) {
        // The same upHost serves as both source and accelerated upload host, so uploads reach the
        // configured host whichever path the SDK picks; rsHost serves bucket operations such as
        // delete.
        Configuration cfg = new Configuration(new Region.Builder().srcUpHost(upHost).accUpHost(upHost).rsHost(rsHost).build());
        this.auth = Auth.create(accessKey, secretKey);
        this.uploadManager = new UploadManager(cfg);
        this.bucketManager = new BucketManager(auth, cfg);
    }

    @Override
    public void upload(String filePath, String bucketName) {
        try {
            // The key is only the file's base name, so "/tmp/sub/c.gif" is stored as "c.gif" and
            // same-named files from different folders share one key; a new upload token is made on
            // every call.
            uploadManager.put(filePath, new File(filePath).getName(), auth.uploadToken(bucketName));
        } catch (QiniuException e) {
            log.error("上传失败：{}", filePath, e);
        }
    }

    @Override
    public void delete(String key, String bucketName) {
        try {
            bucketManager.delete(bucketName, key);
        } catch (QiniuException e) {
            // A key that does not exist also ends here, as the second delete in the tests relies
            // on.
            log.error("删除失败：{}", key, e);
        }
    }
}
