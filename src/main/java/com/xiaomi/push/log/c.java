package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

class c extends b.b_2 {
    File a;
    final b h;
    final int b_3;
    final Date c_2;
    final Date d;
    final String e;
    final String f;
    final boolean g;

    c(b owner, int days, Date startDate, Date endDate, String userName, String remark, boolean uploadNow) {
        owner.super();
        this.h = owner;
        this.b_3 = days;
        this.c_2 = startDate;
        this.d = endDate;
        this.e = userName;
        this.f = remark;
        this.g = uploadNow;
    }

    @Override
    public void b() {
        if (com.xiaomi.channel.commonutils.file.c.d()) {
            // A NullPointerException inside leaves this.a unset, so c() queues nothing.
            try {
                // Success is judged by the directory check below, not by the mkdirs result, so an
                // existing folder is reused.
                File file = new File(this.h.b_3.getExternalFilesDir(null) + "/.logcache");
                file.mkdirs();
                if (file.isDirectory()) {
                    a packer = new a();
                    packer.a(this.b_3);
                    this.a = packer.a(this.h.b_3, this.c_2, this.d, file);
                }
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public void c() {
        // Queues an entry only when a file was actually produced; access$2000 runs either way.
        if (this.a != null && this.a.exists()) {
            this.h.a.add(this.h.new c(this.e, this.f, this.a, this.g));
        }
        b.access$2000(this.h, 0L);
    }
}
