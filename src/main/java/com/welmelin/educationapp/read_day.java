/*
 * Books-in-progress screen: aff_books reads all books, keeps those whose read count is below their
 * page count, and shows them or an empty-state text. A row's button opens ask_pages, and its OK
 * passes the typed text to add_pages. add_pages checks the text, stores the new total with
 * set_read_book and calls aff_books again. A book that reaches its last page therefore leaves the
 * list. Back starts mes_books.
 */
package com.welmelin.educationapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * "Read today" tab of mes_books: lists the books not finished yet and adds the pages read today
 * to a book's read count.
 */
public class read_day extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_day);
        try {
            getSupportActionBar().hide();
        }catch (Exception e){}

        ImageButton prec = (ImageButton)findViewById(R.id.read_back);
        prec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        aff_books();
    }

    public void aff_books(){
        ListView lv = (ListView)findViewById(R.id.read_list);
        TextView tx = (TextView)findViewById(R.id.read_empty);
        DBConnection bd = new DBConnection(this);
        ArrayList<cls_book> all = bd.get_all_books();
        // Only the books still being read: a read count equal to the pages means finished.
        ArrayList<cls_book> li = new ArrayList<cls_book>();
        for(int i=0;i<all.size();i++){
            // For example, a book at 120 of 300 pages is kept, while one at 300 of 300 is left
            // out.
            if(all.get(i).getRead() < all.get(i).getNbr()){
                li.add(all.get(i));
            }
        }
        // Only one of the empty text and the list is visible at a time.
        if(li.size()==0){
            tx.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }else{
            tx.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            listresource_read ad = new listresource_read(this, li);
            lv.setAdapter(ad);
        }
        // The list is already built, so the connection is closed here.
        bd.close();
    }

    public void ask_pages(final cls_book book){
        final View alertDialogView = LayoutInflater.from(read_day.this).inflate(R.layout.alert_read_day, null);
        final EditText edit_pages = (EditText)alertDialogView.findViewById(R.id.read_pages);
        AlertDialog.Builder adb = new AlertDialog.Builder(read_day.this);
        adb.setView(alertDialogView);
        adb.setTitle(book.getName());
        adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The raw trimmed text is passed on; add_pages parses and checks it.
                add_pages(book.getId(), edit_pages.getText().toString().trim());
            }
        });
        adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.show();
    }

    /**
     * Adds the pages read today to the stored count. A text that is not a whole number shows err3,
     * a count past the book's pages shows er44; in both cases nothing is stored. A book that
     * reaches its last page loses its reminder, as in update_book.
     */
    public void add_pages(int id, String text){
        int pages;
        try {
            // "25" gives 25; an empty field or "2a" throws and shows err3.
            pages = Integer.parseInt(text);
        }catch (Exception e){
            show_alert(getString(R.string.err3));
            return;
        }
        DBConnection bd = new DBConnection(this);
        // The read count is taken again from the database, not from the row's object, so the
        // latest stored value is used.
        cls_book book = bd.get_book(id);
        int read = book.getRead() + pages;
        // For example, a book of 300 pages with 280 read: entering 20 gives 300, which is stored
        // and its alarm removed; entering 25 gives 305, which is above 300 and rejected.
        if(read > book.getNbr()){
            show_alert(getString(R.string.er44));
            return;
        }
        bd.set_read_book(id, read);
        // An exact match is the only finishing case, since a higher total was rejected above.
        if(read == book.getNbr()){
            new Alarm_book_time().delete_alarm(id, this);
        }
        aff_books();
    }

    /**
     * A message box with an empty title and one neutral button, labelled yes, that only closes it.
     */
    public void show_alert(String message){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("");
        alertDialog.setMessage("" + message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,this.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    class listresource_read extends BaseAdapter {
        Context contx;
        ArrayList<cls_book> lstp;

        public listresource_read(Context cntx, ArrayList<cls_book> ex) {
            contx = cntx;
            lstp = ex;
        }

        @Override
        public int getCount() {
            return lstp.size();
        }

        @Override
        public Object getItem(int h) {
            return lstp.get(h);
        }

        @Override
        public long getItemId(int h) {
            return h;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = getLayoutInflater().inflate(R.layout.item_read_day, parent, false);
            TextView nm = (TextView) rowView.findViewById(R.id.read_name);
            TextView cnt = (TextView) rowView.findViewById(R.id.read_count);
            Button log = (Button) rowView.findViewById(R.id.read_log);

            final cls_book temp = lstp.get(position);
            nm.setText(temp.getName());
            // read_day_count is a format string that receives the read count and the total pages
            // as its two arguments.
            cnt.setText(getString(R.string.read_day_count, temp.getRead(), temp.getNbr()));

            log.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ask_pages(temp);
                }
            });
            return rowView;
        }
    }

    @Override
    public void onBackPressed() {
        // Starts mes_books rather than finishing this screen.
        Intent intent = new Intent(read_day.this, mes_books.class);
        startActivity(intent);
    }
}
