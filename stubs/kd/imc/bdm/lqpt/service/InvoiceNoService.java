/*
 * Stand-in for the tax platform's (lqpt) invoice number service: hands out 20-digit numbers per
 * seller (year, region from the tax number, a channel digit, a running number) and takes back an
 * unused one, which is handed out again first.
 */
package kd.imc.bdm.lqpt.service;

import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicLong;

public class InvoiceNoService {

    private static final Map<String, AtomicLong> NEXT = new ConcurrentHashMap<>();
    private static final Map<String, Deque<String>> RETURNED = new ConcurrentHashMap<>();

    /** kprq is the issue time, "yyyy-MM-dd HH:mm:ss"; null without a seller tax number. */
    public String getInvoiceNo(String taxNo, String kprq) {
        if (taxNo == null || taxNo.length() < 4 || kprq == null || kprq.length() < 4) {
            return null;
        }
        String back = RETURNED.computeIfAbsent(taxNo, k -> new ConcurrentLinkedDeque<>()).pollFirst();
        if (back != null) {
            return back;
        }
        String region = taxNo.substring(2, 4).matches("\\d\\d") ? taxNo.substring(2, 4) : "00";
        long seq = NEXT.computeIfAbsent(taxNo, k -> new AtomicLong()).incrementAndGet();
        return kprq.substring(2, 4) + region + "1" + String.format("%015d", seq);
    }

    public void sendBack(String taxNo, String invoiceNo) {
        RETURNED.computeIfAbsent(taxNo, k -> new ConcurrentLinkedDeque<>()).addLast(invoiceNo);
    }
}
