/*
 * Ends a run on the handler's thread: hands the task list to the listener, then clears checking
 * and rewinds taskIndex to 0 so that startCheck can run again.
 */
package com.telnevio.weldefen.main.netcheck;

class CompletionNotifier implements Runnable {

      final NetworkChecker checker;

        CompletionNotifier(NetworkChecker checker) {
            this.checker = checker;
        }

        @Override
        public void run() {
            if(checker.listener!=null){
                checker.listener.onTasksLoaded(checker.tasks);
            }
            checker.checking=false;
            checker.taskIndex=0;
        }
    }
