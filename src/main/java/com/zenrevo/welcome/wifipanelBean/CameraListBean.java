package com.zenrevo.welcome.wifipanelBean;

import java.util.List;

/**
 * The cameras the panel knows, as it sends and takes them: the "os" groups (main and sub cameras)
 * and the "is" groups (num cameras, main the 1-based main slot or 0). name holds the slot names
 * and del the 1-based deleted slots.
 */
public class CameraListBean {
    private List<OsBean> os;
    private List<IsBean> is;

    public List<OsBean> getOs() {
        return os;
    }

    public List<IsBean> getIs() {
        return is;
    }

    public static class OsBean {
        private int id;
        private int main;
        private int sub;
        private List<String> name;
        private List<Integer> del;

        public int getId() {
            return id;
        }

        public int getMain() {
            return main;
        }

        public int getSub() {
            return sub;
        }

        public List<String> getName() {
            return name;
        }

        public void setName(List<String> name) {
            this.name = name;
        }

        public List<Integer> getDel() {
            return del;
        }

        public void setDel(List<Integer> del) {
            this.del = del;
        }
    }

    public static class IsBean {
        private int id;
        private int main;
        private int num;
        private List<String> name;
        private List<Integer> del;

        public int getId() {
            return id;
        }

        public int getMain() {
            return main;
        }

        public void setMain(int main) {
            this.main = main;
        }

        public int getNum() {
            return num;
        }

        public List<String> getName() {
            return name;
        }

        public void setName(List<String> name) {
            this.name = name;
        }

        public List<Integer> getDel() {
            return del;
        }

        public void setDel(List<Integer> del) {
            this.del = del;
        }
    }
}
