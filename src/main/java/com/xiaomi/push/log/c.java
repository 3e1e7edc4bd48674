/*
 * Two-step task run for an owner b: b() asks a packer object for a file covering startDate to
 * endDate inside a .logcache directory, and c() adds that file, with the user name, remark and
 * upload flag, to the owner's list a. packedFile carries the result from the first step to the
 * second, so c() queues nothing unless b() left an existing file there.
 */
package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

class c extends b.b_2 {
    File packedFile;
    final b owner;
    final int days;
    final Date startDate;
    final Date endDate;
    final String userName;
    final String remark;
    final boolean uploadNow;

    c(b owner, int days, Date startDate, Date endDate, String userName, String remark, boolean uploadNow) {
        // b.b_2 is an inner class of b, so its constructor needs an enclosing instance, supplied
        // here by qualifying super with owner.
        owner.super();
        this.owner = owner;
        this.days = days;
        this.startDate = startDate;
        this.endDate = endDate;
        this.userName = userName;
        this.remark = remark;
        this.uploadNow = uploadNow;
    }

    @Override
    public void b() {
        // When this check fails, all packing is skipped and packedFile stays null.
        if (com.xiaomi.channel.commonutils.file.c.d()) {
            // A NullPointerException inside leaves this.packedFile unset, so c() queues nothing.
            try {
                File file = new File(this.owner.b_3.getExternalFilesDir(null) + "/.logcache");
                // The result of mkdirs is ignored; the isDirectory test below covers both a new
                // and an already existing directory.
                file.mkdirs();
                if (file.isDirectory()) {
                    a packer = new a();
                    packer.a(this.days);
                    this.packedFile = packer.a(this.owner.b_3, this.startDate, this.endDate, file);
                }
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public void c() {
        if (this.packedFile != null && this.packedFile.exists()) {
            this.owner.a.add(this.owner.new c(this.userName, this.remark, this.packedFile, this.uploadNow));
        }
        // Runs on every call, whether or not a file was queued, passing 0L to the owner.
        b.access$2000(this.owner, 0L);
    }
}
