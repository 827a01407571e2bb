/*
 * Runs on its own thread for one message held by h. It checks the message's URL with l.a, may
 * fetch content through cn.jpush.android.c.n and save it under a path built from
 * cn.jpush.android.c.k, then reports an outcome code for the message id through
 * ServiceInterface.a. Only the two success paths also call h.access$700 with the outer object, the
 * message and the context. Every other path reports 996 or 1014 and returns.
 */
package cn.jpush.android.a;

import android.content.Context;

import cn.jpush.android.service.ServiceInterface;

final class i extends Thread {
    final h outer;
    final h message;
    final Context context;
    final int resultCode;

    /**
     * All four values are fixed at construction and only read by run; resultCode is the code
     * reported whenever a path succeeds.
     */
    i(h outer, h message, Context context, int resultCode) {
        this.outer = outer;
        this.message = message;
        this.context = context;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        String url = this.message.ac_2.j;
        String messageId = this.message.c;
        // When l.a rejects the URL, nothing is fetched and the only report is 996 at the end of
        // run.
        if (l.a(url)) {
            if (this.message.ac_2.i) {
                String content = null;
                boolean downloaded = false;
                // up to four download attempts
                for (int attempt = 0; attempt < 4; attempt++) {
                    content = cn.jpush.android.c.n.a(url, 5, 5000L);
                    // Content counts as fetched once n.a(content) returns false. If all four tries
                    // return true, downloaded stays false.
                    if (!cn.jpush.android.c.n.a(content)) {
                        downloaded = true;
                        break;
                    }
                }
                if (downloaded) {
                    String substring = url.substring(0, url.lastIndexOf("") + 1);
                    if (d.a(this.message.ac_2.k, this.context, substring, messageId, this.message.f())) {
                        String path;
                        // message.f() picks the base directory from k.b with a suffix after the
                        // id; otherwise it uses the base from k.a followed by the id alone.
                        if (this.message.f()) {
                            path = cn.jpush.android.c.k.b(this.context, messageId) + messageId + "";
                        } else {
                            path = cn.jpush.android.c.k.a(this.context, messageId) + messageId;
                        }
                        if (!cn.jpush.android.c.m_2.a(path, content, this.context)) {
                            ServiceInterface.a(messageId, 1014, this.context);
                            return;
                        }
                        // ac_2.n is set before h.access$700 receives the message, so the saved
                        // path goes along with it.
                        this.message.ac_2.n = "" + path;
                        ServiceInterface.a(messageId, this.resultCode, this.context);
                        h.access$700(this.outer, this.message, this.context);
                        return;
                    }
                    cn.jpush.android.c.r.b();
                    ServiceInterface.a(messageId, 1014, this.context);
                    return;
                }
                // A failed fetch sends two reports: 1014, then 1021 with a value from
                // cn.jpush.android.c.a.b for the URL.
                ServiceInterface.a(messageId, 1014, this.context);
                ServiceInterface.a(messageId, 1021, cn.jpush.android.c.a.b(this.context, url), this.context);
                cn.jpush.android.c.r.b();
                return;
            }
            // When ac_2.i is false, nothing is fetched and the message goes straight to the
            // success report and hand-off.
            ServiceInterface.a(messageId, this.resultCode, this.context);
            h.access$700(this.outer, this.message, this.context);
            return;
        }
        ServiceInterface.a(this.message.c, 996, this.context);
    }
}
