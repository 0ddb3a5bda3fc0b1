/*
 * Runs an Apache FtpServer on loopback for each test and points the app's backup preferences at
 * it. The test then drives the `FTPBackup` screen and checks both its log and the files that reach
 * the server. The server user's home is a temp directory whose backup subfolder is the remote path
 * named in the preferences. `backup` opens the screen, waits for its upload thread, captures the
 * log, then presses a button that must close the screen. Tests cover uploads limited by
 * modification time, the full re-upload after the backup-all button, and failures at login,
 * directory change and network lookup.
 */
package com.ZaldeNix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FTPBackupTest extends Harness {
    FtpServer server;
    /**
     * Folder inside the server user's home where uploaded files land.
     */
    File remote;

    @Before
    public void serve() throws Exception {
        File home = Files.createTempDirectory("ftp").toFile();
        remote = new File(home, "backup");
        remote.mkdir();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 21 is the standard FTP control port; the preferences below set no port.
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("anna");
        user.setPassword("pw");
        user.setHomeDirectory(home.getPath());
        // Write permission is needed for the server to accept stored files.
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        // The remote path is relative, so it resolves inside the user's home directory, that is to
        // `remote`.
        prefs.edit().putString("prefkey_ftp_backup_host", "127.0.0.1").putString("prefkey_ftp_backup_user", "anna")
                .putString("prefkey_ftp_backup_password", "pw").putString("prefkey_ftp_backup_remote_path", "backup").commit();
    }

    @After
    public void stop() {
        // Stopping after each test frees the port for the next test's server.
        server.stop();
    }

    /** Opens the backup screen from the menu, waits for the upload thread, presses the button and returns the log. */
    String backup(int button) throws Exception {
        // Snapshot of live threads taken before the screen opens, so that threads it starts can be
        // told apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        shadowOf(app).clickMenuItem(R.id.data_backup);
        FTPBackup screen = next(app, FTPBackup.class);
        // The upload thread is the one unnamed thread that the screen started.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!before.contains(thread) && thread.getName().startsWith("Thread-"))
                thread.join();
        // Runs the main-looper messages that carry the thread's log lines into the body text.
        idle();
        String log = ((EditText) screen.findViewById(R.id.body)).getText().toString();
        screen.findViewById(button).performClick();
        // Both buttons finish the screen.
        assertTrue(screen.isFinishing());
        return log;
    }

    /**
     * The modification time decides whether a file counts as changed since the last recorded
     * backup.
     */
    void touch(String name, String text, long time) throws Exception {
        write(name, text);
        new File(dir, name).setLastModified(time);
    }

    @Test
    public void uploadsNewAndChangedFilesOnly() throws Exception {
        // 3600_000 * 24 is one day in milliseconds (86,400,000), which still fits in an int.
        long dayAgo = System.currentTimeMillis() - 3600_000 * 24;
        touch("2024-5.txt", "<dag05>\nOld\n</dag05>\n", dayAgo);
        touch("begivenheder.txt", "1-1 New year", dayAgo);
        start();
        String log = backup(R.id.close);
        // With no backup recorded yet, the log starts with ---.
        assertTrue(log, log.startsWith("Last backup: ---\nConnecting to 127.0.0.1\nConnected to 127.0.0.1\nLogged in\n"));
        assertTrue(log, log.contains("Uploading: 2024-5.txt\n") && log.contains("Uploading: begivenheder.txt\n"));
        assertTrue(log, log.endsWith("Done\n"));
        for (String name : new String[] {"2024-5.txt", "begivenheder.txt"})
            assertArrayEquals(Files.readAllBytes(new File(dir, name).toPath()), Files.readAllBytes(new File(remote, name).toPath()));

        // A modification time one day ahead lies after the recorded backup, so only this file is
        // uploaded again.
        touch("2024-5.txt", "<dag05>\nNew\n</dag05>\n", System.currentTimeMillis() + 3600_000 * 24);
        log = backup(R.id.close);
        assertTrue(log, log.startsWith("Last backup: ") && !log.startsWith("Last backup: ---"));
        assertTrue(log, log.contains("Uploading: 2024-5.txt\n") && !log.contains("begivenheder.txt"));
        assertEquals("<dag05>\nNew\n</dag05>\n", Files.readString(new File(remote, "2024-5.txt").toPath()));

        // This run uploads as usual; pressing backup-all then clears the record, so the following
        // run reports --- again.
        backup(R.id.backupall);
        assertTrue(backup(R.id.close).startsWith("Last backup: ---"));
    }

    @Test
    public void failuresAreLoggedOrRefused() throws Exception {
        start();
        // Preferences are read when the screen opens, so changing them after `start` still takes
        // effect.
        prefs.edit().putString("prefkey_ftp_backup_password", "wrong").commit();
        assertTrue(backup(R.id.close).endsWith("Can't login, wrong user name or password\n"));
        prefs.edit().putString("prefkey_ftp_backup_password", "pw").putString("prefkey_ftp_backup_remote_path", "nope").commit();
        assertTrue(backup(R.id.close).endsWith("Can't change to directory: nope\n"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen logs the message and never contacts the server,
        // leaving exactly two log lines.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Last backup: ---\nSorry, No internet connection found\n", backup(R.id.close));

        // A user name of one space counts as unset. The menu then shows the setup error dialog and
        // starts no screen.
        prefs.edit().putString("prefkey_ftp_backup_user", " ").commit();
        shadowOf(app).clickMenuItem(R.id.data_backup);
        assertEquals(app.getString(R.string.errorftpsetup), dialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
