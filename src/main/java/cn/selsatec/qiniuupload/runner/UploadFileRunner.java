/*
 * Uploads each file under the working directory whose extension is in a fixed image list to one
 * bucket, then shuts the application down. Spring calls setApplicationContext before run, so the
 * stored context is there to close at the end. The walk runs in parallel, so the upload service is
 * called from several threads at once.
 */
package cn.selsatec.qiniuupload.runner;

import cn.hutool.core.io.FileUtil;
import cn.selsatec.qiniuupload.service.QiniuService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class UploadFileRunner implements ApplicationRunner, ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(UploadFileRunner.class);

    /**
     * The extension match is case-sensitive, so only all-lower and all-upper forms are listed; a
     * name like photo.Jpg is skipped.
     */
    private static final List<String> FILETYPES = Stream.of("jpg", "bmp", "jpeg", "png", "gif", "JPG", "BMP", "JPEG", "PNG", "GIF").collect(Collectors.toList());

    private final QiniuService qiniuService;
    private ApplicationContext applicationContext;

    public UploadFileRunner(QiniuService qiniuService) {
        this.qiniuService = qiniuService;
    }

    @Override
    public void run(ApplicationArguments args) throws Exception {
        String dirName = System.getProperty("user.dir");
        log.info("项目路径：{}", dirName);
        try (Stream<Path> paths = Files.walk(Paths.get(dirName))) {
            // Parallel traversal means uploads run concurrently and in no fixed order, so log
            // lines from different files interleave.
            paths.parallel().forEach(item -> {
                File file = item.toFile();
                String ext = FileUtil.extName(file);
                if (FILETYPES.contains(ext)) {
                    // Logs only the parent folder and file name, for example photos/a.png, not the
                    // full path.
                    log.info("正在上传图片:{}", file.getParentFile().getName() + File.separator + file.getName());
                    // Every matching file goes to the same bucket, addressed by its absolute path.
                    qiniuService.upload(file.getAbsolutePath(), "my-blog-photo");
                }
            });
        } catch (IOException e) {
            // Only an IOException thrown while opening the walk reaches here; errors raised during
            // traversal or upload are unchecked and skip the shutdown below.
            e.printStackTrace();
            log.error(e.toString());
        }
        // Because the catch does not rethrow, the application is closed even when the walk failed
        // to open.
        if (this.applicationContext != null) {
            log.info("正在停止程序");
            ((ConfigurableApplicationContext) this.applicationContext).close();
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Spring calls this before run, supplying the context that run closes.
        this.applicationContext = applicationContext;
    }
}
