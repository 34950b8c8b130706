// Stand-in for the host platform.
package kd.bos.devportal.plugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.url.UrlService;

/**
 * The plug-in of the app deploy (pack) form. Its "infoconfirm" button packs the files that the
 * model's sqlentryentity rows point at (urlpath) into one zip, entries named
 * "appid/sqlfiletype/sqlname", saves it through the temp-file cache and opens its URL.
 */
public class BizAppDeployTreePlugin {
    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            view.<Button>getControl(key).addClickListener(() -> click(key));
        }
    }

    private void click(String key) {
        if (!"infoconfirm".equals(key)) {
            return;
        }
        DynamicObjectCollection rows = view.getModel().getEntryEntity("sqlentryentity");
        if (rows.isEmpty()) {
            view.showTipNotification("No sql file to pack.");
            return;
        }
        Set<String> appIds = new LinkedHashSet<>();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (DynamicObject row : rows) {
                String appId = row.getString("sqlapp.id").replace('/', '_');
                appIds.add(appId);
                zip.putNextEntry(new ZipEntry(appId + "/" + row.getString("sqlfiletype") + "/" + row.getString("sqlname")));
                String url = row.getString("urlpath");
                String context = UrlService.getDomainContextUrl();
                try (InputStream in = new URL(url.startsWith(context) ? url.substring(context.length()) : url).openStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        zip.write(buffer, 0, n);
                    }
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String name = "deploy_" + String.join("_", appIds) + ".zip";
        view.openUrl(CacheFactory.getCommonCacheFactory().getTempFileCache()
            .saveAsUrl(name, new ByteArrayInputStream(bytes.toByteArray()), 5000));
    }
}
