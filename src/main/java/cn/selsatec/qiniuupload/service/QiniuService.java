/*
 * Contract for uploading a local file to a named bucket and deleting a key from one.
 */
package cn.selsatec.qiniuupload.service;

public interface QiniuService {

    void upload(String filePath, String bucketName);

    void delete(String key, String bucketName);
}
