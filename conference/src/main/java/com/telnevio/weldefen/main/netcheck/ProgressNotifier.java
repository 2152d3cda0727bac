/*
 * Delivers one progress notice on the handler's thread; index is zero-based, so the second of four
 * tasks reports onProgress(1, 4, task).
 */
package com.telnevio.weldefen.main.netcheck;

class ProgressNotifier implements Runnable {

    final NetworkChecker checker;

   final int index;
   final CheckTask task;

    ProgressNotifier(NetworkChecker checker, int taskIndex, CheckTask task) {
        this.checker = checker;
        this.index = taskIndex;
        this.task = task;
    }

    @Override
    public void run() {
        if(checker.listener!=null){
            int total=checker.tasks!=null?checker.tasks.size():0;
            checker.listener.onProgress(index,total, task);
        }
    }
}
