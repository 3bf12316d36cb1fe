package coupon;

import android.content.DialogInterface;

class CollectResultClick implements DialogInterface.OnClickListener {
    final CollectResultTask task;
    CollectResultClick(CollectResultTask ct) {
        this.task = ct;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reads the Banner of the current page. An empty ECASH value refreshes the list; otherwise
        // the parent opens the link.
        Banner banner = (Banner)task.callback.fragment.items.get(task.callback.fragment.currentPage);
        if(banner.ecash.isEmpty()){
            task.callback.fragment.listener.refresh();
        }
        else{
            task.callback.fragment.listener.showCollectedTickets();
        }
    }
};
