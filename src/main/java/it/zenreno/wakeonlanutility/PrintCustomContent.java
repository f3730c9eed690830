package it.zenreno.wakeonlanutility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Prints the saved hosts through the Android print framework and closes once printing is over.
 * The rows are the ones the host list shows: host, MAC, IP and port in the current sort order,
 * with MAC, IP and port masked when their privacy setting is on.
 */
public class PrintCustomContent extends AppCompatActivity {
    /** Page margin and line height in points (1/72 inch). */
    private static final int MARGIN = 36;
    private static final int LINE_HEIGHT = 16;

    /**
     * The column titles first, then one row per saved host, each as host, MAC, IP and port.
     */
    public final ArrayList<String[]> printRows = new ArrayList<>();

    /**
     * This screen has no layout of its own. It builds the rows, hands them to the print framework,
     * and stays open until the print job ends.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, so it is in effect before anything is
        // created.
        Utils.SetActivityTheme(this);
        super.onCreate(savedInstanceState);

        // Started before the main screen ever ran, the shared list has no database helper yet;
        // it is set up the way the main screen does it.
        if (CustomWolAdapter.GetMainDBHelper() == null) {
            new CustomWolAdapter(getApplicationContext());
        }
        // Reloads the shared list from WOLTable, so hosts changed on other screens are printed
        // as saved.
        CustomWolAdapter.EraseMainArray();

        // Row 0 must stay the titles: onLayout counts hosts as size - 1, and drawPage starts hosts
        // at index 1.
        printRows.add(new String[]{getString(R.string.label_host), getString(R.string.label_mac),
                getString(R.string.label_ip), getString(R.string.label_port)});
        // The privacy settings are read once, so changing them while the dialog is open does not
        // change the printout.
        boolean hideMac = Utils.getPreferencePrivacyMACaddress(this);
        boolean hideIp = Utils.getPreferencePrivacyIPaddress(this);
        boolean hidePort = Utils.getPreferencePrivacyPortNumber(this);
        for (int i = 0; i < CustomWolAdapter.getWolCount(); i++) {
            CustomWolDataModel item = CustomWolAdapter.getWolItem(i);
            String macstring = hideMac ? Utils.getCensoredMACaddress(item.getMac()) : item.getMac();
            String ipstring = hideIp ? Utils.getCensoredMACaddress(item.getIP()) : item.getIP();
            String portstring = hidePort ? Utils.getCensoredMACaddress(item.getPort()) : item.getPort();
            printRows.add(new String[]{item.getHost(), macstring, ipstring, portstring});
        }

        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // The print dialog belongs to this activity and closes with it, so the activity normally
        // finishes in the adapter's onFinish. Without a print service no job starts and nothing
        // calls onFinish, so it finishes here.
        if (printManager.print(getString(R.string.app_name), new HostsPrintAdapter(), null) == null) {
            finish();
        }
    }

    /**
     * Lays the rows out on PDF pages: the app name and the column titles at the top of every
     * page, then as many hosts as fit, in four equal columns.
     */
    private class HostsPrintAdapter extends PrintDocumentAdapter {
        private PrintAttributes attributes;
        private int pageWidth;
        private int hostsPerPage;
        private int pageCount;

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                             CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            // Kept for onWrite, which builds the PDF document with these attributes.
            attributes = newAttributes;
            // Media sizes are in mils (1/1000 inch); a US Letter page is 612 x 792 points.
            pageWidth = newAttributes.getMediaSize().getWidthMils() * 72 / 1000;
            // For example, an 11000 mil tall page is 11000 * 72 / 1000 = 792 points.
            int pageHeight = newAttributes.getMediaSize().getHeightMils() * 72 / 1000;
            // Two lines of every page hold the app name and the column titles.
            hostsPerPage = Math.max(1, (pageHeight - 2 * MARGIN) / LINE_HEIGHT - 2);
            int hosts = printRows.size() - 1;
            // An empty list still prints one page with the titles.
            pageCount = Math.max(1, (hosts + hostsPerPage - 1) / hostsPerPage);

            PrintDocumentInfo info = new PrintDocumentInfo.Builder(getString(R.string.app_name) + ".pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pageCount)
                    .build();
            // true reports that the content changed, so the print system asks for the pages to be
            // written again.
            callback.onLayoutFinished(info, true);
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                            CancellationSignal cancellationSignal, WriteResultCallback callback) {
            PrintedPdfDocument document = new PrintedPdfDocument(PrintCustomContent.this, attributes);
            try {
                // Every page is written; the print system keeps only the pages that were asked
                // for.
                for (int i = 0; i < pageCount; i++) {
                    if (cancellationSignal.isCanceled()) {
                        callback.onWriteCancelled();
                        return;
                    }
                    PdfDocument.Page page = document.startPage(i);
                    drawPage(page.getCanvas(), i);
                    document.finishPage(page);
                }
                // The PDF is written only after every page is finished. A cancel that returns
                // earlier writes nothing.
                document.writeTo(new FileOutputStream(destination.getFileDescriptor()));
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (IOException e) {
                callback.onWriteFailed(e.toString());
            } finally {
                // Runs on every path, including cancel and failure.
                document.close();
            }
        }

        private void drawPage(Canvas canvas, int pageIndex) {
            TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            // 12-point text on 16-point lines leaves 4 points between rows.
            paint.setTextSize(LINE_HEIGHT - 4);
            // On a 612-point page: (612 - 72) / 4 = 135 points per column.
            int columnWidth = (pageWidth - 2 * MARGIN) / 4;
            // y is a text baseline. The app name sits on the first line, at 52 points.
            int y = MARGIN + LINE_HEIGHT;

            paint.setTypeface(Typeface.DEFAULT_BOLD);
            canvas.drawText(getString(R.string.app_name), MARGIN, y, paint);
            // With 43 per page, page 0 holds rows 1..43 and page 1 holds 44..86. last is clamped,
            // so the final page may be short, and with no hosts the sublist is empty.
            int first = 1 + pageIndex * hostsPerPage;
            int last = Math.min(printRows.size(), first + hostsPerPage);
            // The column titles (row 0) head every page in bold; this page's hosts follow.
            ArrayList<String[]> rows = new ArrayList<>();
            rows.add(printRows.get(0));
            rows.addAll(printRows.subList(first, last));
            for (int row = 0; row < rows.size(); row++) {
                // Only the titles row (row 0) is bold.
                if (row == 1) {
                    paint.setTypeface(Typeface.DEFAULT);
                }
                y += LINE_HEIGHT;
                String[] columns = rows.get(row);
                for (int c = 0; c < columns.length; c++) {
                    // Text too wide for its column is cut with an ellipsis.
                    CharSequence text = TextUtils.ellipsize(columns[c], paint, columnWidth - 4, TextUtils.TruncateAt.END);
                    canvas.drawText(text, 0, text.length(), MARGIN + c * columnWidth, y, paint);
                }
            }
        }

        @Override
        public void onFinish() {
            // Printing is over, sent or cancelled.
            finish();
        }
    }
}
