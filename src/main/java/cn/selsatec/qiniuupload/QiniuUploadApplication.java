/*
 * Starts the Spring Boot application; component scanning from this package picks up the runner in
 * its subpackage.
 */
package cn.selsatec.qiniuupload;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class QiniuUploadApplication {
    public static void main(String[] args) {
        SpringApplication.run(QiniuUploadApplication.class, args);
    }
}
