package com.lordara.license.textpattern;

/**
 * 와일드카드(*) 패턴 매칭 유틸리티 클래스
 */
public class PatternUtil {

    /**
     * * 와일드카드를 정규표현식으로 변환한다.
     * <ul>
     * <li>앞 문자가 .이 아닌 *는 .*로 바뀐다.
     * <li>.* 는 그대로 둔다.
     * <li>첫 문자의 *는 변환하지 않는다.
     * </ul>
     *
     * @param pattern 정규 표현 형식과 * 패턴을 포함한 문자열
     * @return 정규표현식으로 변환한 결과
     */
    private static String wildcardToRegex(String pattern) {
        StringBuffer result = null;

        // 아직 결과에 옮기지 않은 부분의 시작 인덱스
        int prev = 0;
        // 첫 문자 다음부터 *를 찾는다
        int curr = pattern.indexOf('*', prev + 1);

        // 더 이상 *를 찾지 못할 때까지 실행
        while (curr != -1) {
            // 결과 객체가 없으면 생성한다.
            if (result == null) {
                result = new StringBuffer();
            }

            if (pattern.charAt(curr - 1) == '.') { // 이전 문자가 .(dot)인 경우
                // StringBuffer가 없다면 생성해준다.
                if (result == null) {
                    result = new StringBuffer();
                }
                // prev부터 curr + 1까지
                result.append(pattern.substring(prev, curr + 1));
            } else {
                result.append(pattern.substring(prev, curr));
                result.append(".*");
            }
            prev = curr + 1;

            curr = pattern.indexOf('*', curr + 1);
        }

        // 남은 부분을 처리한다.
        if (result != null) {
            result.append(pattern.substring(prev, pattern.length()));
            return result.toString();
        } else {
            // 변경된 문자열이 없는 경우는 그대로 보낸다.
            return pattern;
        }
    }


    /**
     * 문자열이 와일드카드 패턴과 일치하는지 검사한다.
     *
     * @param pattern 매칭 규칙이 되는 패턴 문자열
     * @param testStr 패턴과 비교할 문자열
     * @return 패턴과 일치하면 true, 일치하지 않으면 false
     *
     */
    public static synchronized boolean isPatternMatch(String pattern, String testStr) {
        return PatternMatcher.matches(wildcardToRegex(pattern), testStr);
    }

    /**
     * 패턴이 올바른 형식인지 검사한다.
     * @param pattern 검사할 패턴 문자열
     * @return 올바른 패턴이면 true 아니면 false
     *
     */
    public static synchronized boolean isRightPattern(String pattern) {
        boolean result = false;
        try {
        	String pstr = wildcardToRegex(pattern);
        	PatternMatcher.compile(pstr);
        	result = true;
        } catch (Exception e) {
        	e.printStackTrace();
        	result = false;
        }
        return result;
    }

    public static void main(String[] args) {
    	String testPattern = "127.0.0.1*";
        System.out.println(isPatternMatch(testPattern, "127.0.0.1"));

        testPattern = "127.*.0.1";
        System.out.println(isPatternMatch(testPattern, "127.0.0.1"));
        testPattern = ".*";
        System.out.println(isPatternMatch(testPattern, "all.127.0.0.1"));
        testPattern = "com.lordara.ra.RASERVER.*";
        System.out.println(isPatternMatch(testPattern, "com.lordara.ra.RASERVERTs"));

        System.out.println(wildcardToRegex("127.0.0.1*"));
        System.out.println(wildcardToRegex("127.0.0.1.*"));
        System.out.println(wildcardToRegex("127*.0.0.1.*tttttt*ffff.*"));
    }
}
